/*
 * Takes the title's first entry into stage 1's story and scrolls it one line down and back. It
 * then follows loading into play and checks the loaded map size, tile strip, images, sound, the
 * spawned enemy and pickup, and the player's starting health and shurikens.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class NewGameTest
{
	@Test
	public void newMissionShowsStageOnesStoryThenLoadsIntoPlay()
	{
		Phone.startToTitle();
		Phone.press(Phone.SELECT);
		Phone.waitForScreen(5);
		assertEquals(1, GameCanvas.stage);
		assertTrue(GameCanvas.message.startsWith("关卡1"));

		// Scrolling is tried only once a frame has drawn the story and found more text below.
		Phone.waitFor("the story to be drawn", () -> GameCanvas.canScrollDown);
		Phone.press(Canvas.KEY_NUM8);
		assertEquals(-13, GameCanvas.scrollY);
		Phone.press(Canvas.KEY_NUM2);
		assertEquals(0, GameCanvas.scrollY);

		Phone.press(Phone.SELECT);
		// Waiting for screen 8 before 6 makes sure the loading screen is passed through on the way
		// to play.
		Phone.waitForScreen(8);
		Phone.waitForScreen(6);
		// Stage 1's map is 120 by 12 tiles, which is 1920 by 192 pixels at 16 pixels a tile.
		assertEquals(120, GameCanvas.mapWidth);
		assertEquals(12, GameCanvas.mapHeight);
		assertEquals(176, GameCanvas.tileImage.getWidth());
		assertNotNull(GameCanvas.playerImage);
		assertNotNull(GameCanvas.enemyImage);
		assertNotNull(GameCanvas.sound);
		assertFalse(Phone.enemies()[1].inactive);
		assertEquals(528, Phone.enemies()[1].x);
		assertFalse(Phone.projectiles()[2].inactive);
		Phone.waitFor("the player to land on the floor", () -> Phone.player().y == 176 && Phone.player().mode == 0);
		assertEquals(110, Phone.player().health);
		assertEquals(10, Phone.player().shurikens);
	}
}
