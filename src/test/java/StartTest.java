import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest
{
	@Test
	public void splashScreensPassToTheTitleMenuWithTheArchiveRead()
	{
		org.microemu.app.Headless.main(new String[] { "--appclassloader", "system", "NinjaFighter" });
		Phone.waitFor("the first splash image", () -> GameCanvas.introImage != null);
		assertEquals(96, GameCanvas.introImage.getWidth());
		Phone.waitForScreen(1);
		// The title image comes out of the resource archive read at the end of the splash.
		assertEquals(128, GameCanvas.introImage.getWidth());
		assertEquals(128, GameCanvas.introImage.getHeight());
	}
}
