/*
 * Enters the code 1, 3, 9 at the title. Each full entry raises the starting stage by one, up to 4,
 * and a wrong key in the middle makes the code start over.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class StageCodeTest
{
	private static void enter(int... keys)
	{
		for (int key : keys)
		{
			Phone.press(key);
		}
	}

	@Test
	public void keysOneThreeNineRaiseTheStartingStageUpToFourAndAWrongKeyRestarts()
	{
		Phone.startToTitle();
		enter(Canvas.KEY_NUM1, Canvas.KEY_NUM3, Canvas.KEY_NUM9);
		// One full entry raises stage 1 to 2.
		assertEquals(2, GameCanvas.stage);
		enter(Canvas.KEY_NUM1, Canvas.KEY_NUM7, Canvas.KEY_NUM3, Canvas.KEY_NUM9);
		// Key 7 breaks the sequence, so 1-7-3-9 adds nothing, not even for its trailing 3 and 9.
		assertEquals(2, GameCanvas.stage);
		for (int i = 0; i < 3; i++)
		{
			enter(Canvas.KEY_NUM1, Canvas.KEY_NUM3, Canvas.KEY_NUM9);
		}
		// Three more entries reach 4 and stop there rather than going to 5.
		assertEquals(4, GameCanvas.stage);
		Phone.press(Phone.SELECT);
		Phone.waitForScreen(5);
		// SELECT then opens the story of that stage.
		assertEquals(4, GameCanvas.stage);
	}
}
