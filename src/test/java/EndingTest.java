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
		Phone.arrange(() -> {
			player.x = 1700;
			player.facing = 1;
			boss.x = 1712;
			boss.y = 176;
			boss.facing = 0;
			boss.health = 10;
			boss.setState3(0);
			boss.setState(1);
		});
		Phone.punchUntil("the boss to go down", () -> boss.health == 0);
		Phone.waitForScreen(7);

		final int top = GameCanvas.cursor;
		Phone.waitFor("the credits to scroll", () -> GameCanvas.cursor < top - 3);
		Phone.arrange(() -> GameCanvas.cursor = 118 - GameCanvas.countLines(GameCanvas.message) * 13 - 128 + 3);
		Phone.waitForScreen(1);
	}
}
