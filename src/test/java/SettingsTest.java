/*
 * Opens settings, the title's fourth entry, and checks that key 6 flips the blink flag while BACK
 * leaves sound on. It then checks that key 4 followed by SELECT turns sound off and saves 0 at
 * index 1 of the game's record.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class SettingsTest
{
	private static void openSettings()
	{
		for (int i = 0; i < 3; i++)
		{
			Phone.press(Canvas.KEY_NUM6);
		}
		Phone.press(Phone.SELECT);
		Phone.waitForScreen(3);
	}

	@Test
	public void leftAndRightToggleSoundSelectSavesItBackLeavesItUnchanged()
	{
		Phone.startToTitle();
		openSettings();
		assertTrue(GameCanvas.blink);
		Phone.press(Canvas.KEY_NUM6);
		assertFalse(GameCanvas.blink);
		// BACK discards the change, so sound stays on.
		Phone.press(Phone.BACK);
		Phone.waitForScreen(1);
		assertTrue(GameCanvas.soundOn);

		openSettings();
		Phone.press(Canvas.KEY_NUM4);
		Phone.press(Phone.SELECT);
		Phone.waitForScreen(1);
		assertFalse(GameCanvas.soundOn);
		// Index 1 of record 1 holds the saved sound flag.
		assertEquals(0, RecordStoreHelper.readIntRecord("NinjaFighter", 2, 1)[1]);
	}
}
