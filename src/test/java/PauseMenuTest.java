/*
 * Swaps the game's sound for a Tune that logs its play and stop calls, then works the pause menu.
 * SELECT opens it and resumes play, its second entry turns sound off and on, and BACK closes it.
 * Hiding and showing the canvas stops the tune and reopens the pause, and the third entry returns
 * to the title.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import com.nokia.mid.sound.Sound;

public class PauseMenuTest
{
	/** Records what the game asks of its tune. */
	static final class Tune extends Sound
	{
		/**
		 * Each call adds a word and a space, so the whole sequence can be compared as one string.
		 */
		String calls = "";

		Tune()
		{
			super(new byte[0], 1);
		}

		public void play(int loop)
		{
			calls += "play ";
		}

		public void stop()
		{
			calls += "stop ";
			// The phone tells the tune's listener that it stopped, as it does when a tune ends.
			Phone.canvas.soundStateChanged(this, 1);
		}
	}

	private static int subState()
	{
		return ((Byte) Phone.get("subState")).intValue();
	}

	@Test
	public void pauseMenuResumesTogglesSoundAndGoesBackToTheTitle()
	{
		Phone.startToTitle();
		Phone.newGameToPlay();
		final Tune tune = new Tune();
		Phone.arrange(() -> GameCanvas.sound = tune);

		Phone.press(Phone.SELECT);
		assertEquals(1, subState());
		// Opening the pause menu puts the cursor on its first entry.
		assertEquals(0, GameCanvas.cursor);
		Phone.press(Phone.SELECT);
		assertEquals(0, subState());

		Phone.press(Phone.SELECT);
		Phone.press(Canvas.KEY_NUM8);
		assertEquals(1, GameCanvas.cursor);
		Phone.press(Phone.SELECT);
		assertFalse(GameCanvas.soundOn);
		assertEquals("stop ", tune.calls);
		// Turning sound back on plays the tune again, so the log now reads stop, then play.
		Phone.press(Phone.SELECT);
		assertTrue(GameCanvas.soundOn);
		assertEquals("stop play ", tune.calls);

		Phone.press(Phone.BACK);
		assertEquals(0, subState());
		assertEquals(6, Phone.screen());

		// Hiding the canvas stops the tune. Showing it again opens the pause menu and plays the
		// tune, even though play was running before.
		Phone.canvas.hideNotify();
		assertEquals("stop play stop ", tune.calls);
		Phone.canvas.showNotify();
		assertEquals(1, subState());
		assertEquals("stop play stop play ", tune.calls);

		// Two steps with key 2 land on entry 2, which leaves for the title.
		Phone.press(Canvas.KEY_NUM2);
		Phone.press(Canvas.KEY_NUM2);
		assertEquals(2, GameCanvas.cursor);
		Phone.press(Phone.SELECT);
		Phone.waitForScreen(1);
	}
}
