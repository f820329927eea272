/*
 * Reaches stage 4 by entering the 1-3-9 code three times at the title. It then shows that walking
 * to the map's right end leaves play running. Finally it punches the boss down and follows the
 * ending's credits until they scroll back to the title.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class EndingTest
{
	@Test
	public void beatingTheStageFourBossOpensTheEndingWhoseCreditsScrollBackToTheTitle()
	{
		Phone.startToTitle();
		for (int i = 0; i < 3; i++)
		{
			Phone.press(Canvas.KEY_NUM1);
			Phone.press(Canvas.KEY_NUM3);
			Phone.press(Canvas.KEY_NUM9);
		}
		assertEquals(4, GameCanvas.stage);
		Phone.newGameToPlay();
		final Fighter player = Phone.player();
		final CharacterSprite boss = Phone.enemies()[0];
		assertEquals(5, boss.action);
		// Walking to the right end does not clear stage 4: only the boss's defeat ends it.
		Phone.walkToTheRightEnd(player);
		Phone.waitFor("the right end", () -> player.x == 1896);
		// Two frames pass at the right end before key 6 is let go, so the game has had its chance
		// to end the stage before nextScreen and screen are checked.
		Phone.nextFrame();
		Phone.nextFrame();
		Phone.canvas.keyReleased(Canvas.KEY_NUM6);
		assertEquals(6, ((Byte) Phone.get("nextScreen")).intValue());
		assertEquals(6, Phone.screen());
		Phone.waitFor("standing again", () -> player.state == 1);
		// The boss is put 12 pixels from the player, within the 19-pixel punch reach, with only 10
		// health so a single landed punch brings it to 0.
		Phone.arrange(() -> {
			player.x = 1700;
			player.facing = 1;
			boss.x = 1712;
			boss.y = 176;
			boss.facing = 0;
			boss.health = 10;
			boss.setMode(0);
			boss.setState(1);
		});
		Phone.punchUntil("the boss to go down", () -> boss.health == 0);
		Phone.waitForScreen(7);

		final int top = GameCanvas.cursor;
		Phone.waitFor("the credits to scroll", () -> GameCanvas.cursor < top - 3);
		// Jumps the credits near their last position: 118, less 13 pixels for each line of the
		// message, less 128, plus 3, leaves a few frames of scrolling before the title.
		Phone.arrange(() -> GameCanvas.cursor = 118 - GameCanvas.countLines(GameCanvas.message) * 13 - 128 + 3);
		Phone.waitForScreen(1);
	}
}
