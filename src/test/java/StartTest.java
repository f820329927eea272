import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest
{
	@Test
	public void splashScreensPassToTheTitleMenuWithTheArchiveRead()
	{
		org.microemu.app.Headless.main(new String[] { "--appclassloader", "system", "NinjaFighter" });
		// Only the second splash image is found here: the first frame runs inside the MIDlet's
		// constructor, before MicroEmulator knows which MIDlet's resources to look in.
		Phone.waitFor("the splash image", () -> GameCanvas.introImage != null);
		assertEquals(0, Phone.screen());
		assertEquals(96, GameCanvas.introImage.getWidth());
		Phone.waitForScreen(1);
		// The title image comes out of the resource archive read at the end of the splash.
		assertEquals(128, GameCanvas.introImage.getWidth());
		assertEquals(128, GameCanvas.introImage.getHeight());
	}
}
