/*
 * Starts the game at the title screen and checks that keys 4 and 6 step the menu cursor left and
 * right, wrapping across six entries.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class TitleMenuTest
{
	@Test
	public void leftAndRightCycleTheSixEntriesWrappingAtBothEnds()
	{
		Phone.startToTitle();
		assertEquals(0, GameCanvas.cursor);
		// From entry 0, key 4 wraps back to the last index, 5.
		Phone.press(Canvas.KEY_NUM4);
		assertEquals(5, GameCanvas.cursor);
		Phone.press(Canvas.KEY_NUM6);
		assertEquals(0, GameCanvas.cursor);
		Phone.press(Canvas.KEY_NUM6);
		assertEquals(1, GameCanvas.cursor);
		assertEquals(1, Phone.screen());
	}
}
