/*
 * Opens help with two presses of key 6 from the title and about with two presses of key 4. It
 * scrolls each text to the end and back one line, then leaves help by BACK and about by SELECT.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class HelpAboutTest
{
	/** Scrolls down to the end and one line back up, and returns how many lines it scrolled. */
	private static int scrollThrough()
	{
		// One frame runs first, so the text is drawn and canScrollDown is set before the loop
		// reads it.
		Phone.nextFrame();
		int lines = 0;
		while (GameCanvas.canScrollDown)
		{
			Phone.press(Canvas.KEY_NUM8);
			Phone.nextFrame();
			lines++;
		}
		// Each step moves the text up 13 pixels, so 5 lines give -65. At the end key 8 changes
		// nothing, and key 2 takes back one step.
		assertEquals(-13 * lines, GameCanvas.scrollY);
		Phone.press(Canvas.KEY_NUM8);
		assertEquals(-13 * lines, GameCanvas.scrollY);
		Phone.press(Canvas.KEY_NUM2);
		assertEquals(-13 * (lines - 1), GameCanvas.scrollY);
		return lines;
	}

	@Test
	public void helpAndAboutScrollWhileThereIsMoreTextAndGoBack()
	{
		Phone.startToTitle();
		Phone.press(Canvas.KEY_NUM6);
		Phone.press(Canvas.KEY_NUM6);
		Phone.press(Phone.SELECT);
		Phone.waitForScreen(2);
		assertTrue(GameCanvas.message.startsWith("游戏简介"));
		assertTrue(scrollThrough() > 0);
		Phone.press(Phone.BACK);
		Phone.waitForScreen(1);

		// Two steps left from the title's cursor reach about, screen 4.
		Phone.press(Canvas.KEY_NUM4);
		Phone.press(Canvas.KEY_NUM4);
		Phone.press(Phone.SELECT);
		Phone.waitForScreen(4);
		assertTrue(scrollThrough() > 0);
		Phone.press(Phone.SELECT);
		Phone.waitForScreen(1);
	}
}
