/*
 * Dies on stage 1's spike twice: the first time SELECT on the game-over screen restarts stage 1's
 * story, and the second time BACK leaves for the title.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GameOverTest
{
	private static void dieOnTheSpike()
	{
		final Fighter player = Phone.player();
		Phone.waitFor("the player to land", () -> player.mode == 0 && player.y == 176);
		// Stage 1's spike is in the floor at column 13.
		Phone.arrange(() -> player.x = 13 * 16 + 8);
		Phone.waitForScreen(10);
		assertEquals(0, player.health);
	}

	@Test
	public void deathOpensGameOverWhereSelectRetriesAndBackLeaves()
	{
		Phone.startToTitle();
		Phone.newGameToPlay();
		dieOnTheSpike();
		Phone.press(Phone.SELECT);
		// Retrying keeps stage 1 rather than moving on.
		Phone.waitForScreen(5);
		assertEquals(1, GameCanvas.stage);
		Phone.press(Phone.SELECT);
		Phone.waitForScreen(6);
		dieOnTheSpike();
		Phone.press(Phone.BACK);
		Phone.waitForScreen(1);
	}
}
