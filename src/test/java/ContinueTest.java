/*
 * Saves stage 3 into the game's record, then picks the title menu's second entry and checks that
 * the story and map it loads are stage 3's.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class ContinueTest
{
	@Test
	public void continueMissionStartsAtTheSavedStage()
	{
		Phone.startToTitle();
		// Record 1 holds the stage at index 0 and the sound flag at index 1, as StageClearTest and
		// SettingsTest read them.
		RecordStoreHelper.writeIntRecord("NinjaFighter", new int[] { 3, 1 }, 1);
		Phone.press(Canvas.KEY_NUM6);
		Phone.press(Phone.SELECT);
		Phone.waitForScreen(5);
		assertEquals(3, GameCanvas.stage);
		assertTrue(GameCanvas.message.startsWith("关卡3"));
		Phone.press(Phone.SELECT);
		Phone.waitForScreen(6);
		// Stage 3 plays on map2 with its 208-pixel tile strip.
		assertEquals(208, GameCanvas.tileImage.getWidth());
		// The column is (1328 >> 4) - 2 = 83 - 2 = 81, on row 3 of map2.
		assertEquals(13, TileMap.tileMap[3][(1328 >> 4) - 2]);
	}
}
