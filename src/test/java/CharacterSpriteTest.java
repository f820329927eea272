/*
 * Drives an enemy sprite directly, without the game loop, on stage 1's map. It first drops from y
 * 48 and settles on the floor at y 176. Then, from a standing pose, it walks toward a player 40
 * pixels ahead and attacks one 15 pixels ahead.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** An enemy on stage 1's shipped map, whose floor is row 11. */
public class CharacterSpriteTest
{
	/**
	 * JUnit builds a fresh instance for each test method, and standAt puts this one back into a
	 * standing pose between the checks of a test.
	 */
	private final CharacterSprite enemy = new CharacterSprite();

	@BeforeClass
	public static void start() throws InterruptedException
	{
		Phone.startStoppedOnStageOne();
	}

	private void standAt(int x, int facing)
	{
		enemy.spawn(x, 176, (byte) 0);
		enemy.setMode(0);
		enemy.setState(1);
		enemy.facing = facing;
		enemy.thinkTimer = 0;
	}

	@Test
	public void fallsOnlyNearThePlayerAndLandsOnTheFloor()
	{
		enemy.spawn(528, 48, (byte) 0);
		// At 129 pixels from the player the enemy stays put, so y is still 48; at 128 pixels it
		// starts to fall.
		enemy.update(528 + 129, 176);
		assertEquals(48, enemy.y);
		for (int i = 0; i < 100 && enemy.mode != 0; i++)
		{
			enemy.update(528 + 128, 176);
		}
		assertEquals(0, enemy.mode);
		assertEquals(176, enemy.y);
	}

	@Test
	public void walksTowardAPlayerItFacesAndAttacksWhenClose()
	{
		standAt(600, 1);
		enemy.update(640, 176);
		assertTrue(enemy.alerted);
		assertEquals(2, enemy.state);
		// One update moves it 2 pixels toward the player, so x goes from 600 to 602.
		assertEquals(602, enemy.x);

		standAt(600, 1);
		enemy.update(615, 176);
		assertFalse(enemy.alerted);
		assertTrue(enemy.state == 3 || enemy.state == 4);
	}
}
