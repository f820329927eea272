/*
 * Walks off the right end of stage 1, which goes straight to stage 2's story and saves 2. It then
 * shows that stage 2 refuses its right end while any enemy is active, and clears once every enemy
 * is made inactive, saving stage 3.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class StageClearTest
{
	@Test
	public void rightEndStartsTheNextStoryAndSavesItButStageTwoWantsEveryEnemyDown()
	{
		Phone.startToTitle();
		Phone.newGameToPlay();
		Phone.walkToTheRightEnd(Phone.player());
		Phone.waitForScreen(5);
		// walkToTheRightEnd holds key 6, and it is let go only once the story screen is up.
		Phone.canvas.keyReleased(Canvas.KEY_NUM6);
		assertEquals(2, GameCanvas.stage);
		assertTrue(GameCanvas.message.startsWith("关卡2"));
		assertEquals(2, RecordStoreHelper.readIntRecord("NinjaFighter", 2, 1)[0]);

		Phone.press(Phone.SELECT);
		Phone.waitForScreen(6);
		final Fighter player = Phone.player();
		Phone.waitFor("the player to land", () -> player.mode == 0 && player.y == 176);
		Phone.walkToTheRightEnd(player);
		// Held against the end, the player stops at 1896 and the game sets respawning while
		// staying on screen 6.
		Phone.waitFor("the stage end to be refused", () -> GameCanvas.respawning);
		assertEquals(6, Phone.screen());
		assertEquals(1896, player.x);

		// The key is still held at 1896, so setting every enemy inactive is enough for a later
		// frame to clear the stage.
		Phone.arrange(() -> {
			for (CharacterSprite enemy : Phone.enemies())
			{
				enemy.inactive = true;
			}
		});
		Phone.waitForScreen(5);
		Phone.canvas.keyReleased(Canvas.KEY_NUM6);
		assertEquals(3, GameCanvas.stage);
		assertEquals(3, RecordStoreHelper.readIntRecord("NinjaFighter", 2, 1)[0]);
	}
}
