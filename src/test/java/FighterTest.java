import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The player on stage 1's shipped map: floor at row 11, a pole at column 27 up to a platform at row 3, a rope at row 8, a spike at column 13. */
public class FighterTest
{
	private final Fighter fighter = new Fighter();

	@BeforeClass
	public static void start() throws InterruptedException
	{
		Phone.startStoppedOnStageOne();
	}

	private void updateUntil(String what, Phone.Condition condition) throws Exception
	{
		for (int i = 0; i < 200 && !condition.holds(); i++)
		{
			fighter.update();
		}
		assertTrue(what, condition.holds());
	}

	@Test
	public void fallsFromTheAirAndLandsOnTheFloor() throws Exception
	{
		fighter.reset(30, 150);
		fighter.update();
		assertEquals(30, fighter.mode);
		assertEquals(32, fighter.state);
		updateUntil("a landing", () -> fighter.mode == 0);
		assertEquals(176, fighter.y);
		assertEquals(1, fighter.state);
	}

	@Test
	public void climbsThePoleOneTileACycleAndStandsOnItsTop() throws Exception
	{
		fighter.reset(27 * 16 + 8, 176);
		fighter.climbUp();
		assertEquals(10, fighter.mode);
		for (int i = 0; i < 100 && fighter.mode == 10; i++)
		{
			fighter.climbUp();
			fighter.update();
		}
		assertEquals(0, fighter.mode);
		assertEquals(48, fighter.y);
		// Across the platform to stage 1's pickup at (464, 32), within its 17-pixel reach.
		while (fighter.x < 464)
		{
			fighter.move(3, 1);
			fighter.update();
		}
		assertEquals(0, fighter.mode);
		assertEquals(48, fighter.y);
		assertTrue(Math.abs(fighter.getTop() - 32) < 17);
	}

	@Test
	public void jumpUnderTheRopeHangsFromIt() throws Exception
	{
		fighter.reset(7 * 16 + 8, 176);
		fighter.climbUp();
		assertEquals(31, fighter.state);
		updateUntil("a hang", () -> fighter.mode == 20);
		assertEquals(21, fighter.state);
		assertEquals(8, (fighter.y - 21) >> 4);
		fighter.climbDown();
		updateUntil("a landing", () -> fighter.mode == 0);
		assertEquals(176, fighter.y);
	}

	@Test
	public void spikeKills() throws Exception
	{
		fighter.reset(13 * 16 + 8, 176);
		updateUntil("dying", () -> fighter.mode == 40);
		assertEquals(43, fighter.state);
		assertEquals(0, fighter.health);
		updateUntil("death", () -> fighter.inactive);
	}

	@Test
	public void wallsStopTheBodyEdge()
	{
		fighter.reset(24, 176);
		fighter.move(6, 0);
		assertEquals(21, fighter.x);
		fighter.move(6, 0);
		assertEquals(21, fighter.x);

		fighter.reset(119 * 16 - 8, 176);
		fighter.move(6, 1);
		assertEquals(119 * 16 - 5, fighter.x);
		fighter.move(6, 1);
		assertEquals(119 * 16 - 5, fighter.x);
	}

	@Test
	public void leftStepsInsideAPartWallTileStayWithinItsReach()
	{
		// Row 11's tile 11 at column 13 lets a left edge, x - 5, go up to 7 pixels from the
		// tile's right side: from 3 pixels off that side a step of 6 goes 4, and from 13 pixels
		// off it the edge is past the limit and stays. The player, an enemy and a shuriken each
		// move by their own rules.
		Fighter2[] sprites = { fighter, new CharacterSprite(), new Fighter2() };
		for (Fighter2 sprite : sprites)
		{
			sprite.inactive = false;
			sprite.x = 13 * 16 + 13 + 5;
			sprite.y = 188;
			sprite.move(6, 0);
			assertEquals(sprite.getClass().getName(), 13 * 16 + 9 + 5, sprite.x);
			sprite.x = 13 * 16 + 3 + 5;
			sprite.move(2, 0);
			assertEquals(sprite.getClass().getName(), 13 * 16 + 3 + 5, sprite.x);
		}
		// A shuriken that cannot move drops.
		assertTrue(sprites[2].inactive);
	}
}
