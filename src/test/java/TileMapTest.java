/*
 * Checks TileMap's per-stage tile rules for stages 1 to 4 with the loop stopped. It covers which
 * tile numbers are a pole, a rope or a spike, and what tileCost gives in each of four directions,
 * which is 0 for a floor tile and 16 for an empty one. The rules follow GameCanvas.stage, so each
 * test sets it in turn, and the class puts it back to 1 after all tests.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class TileMapTest
{
	// Per stage 1..4: the climbable solid pole, the rope to hang from, the spike (0: none).
	private static final int[] POLE = { 6, 7, 13, 8 };
	private static final int[] ROPE = { 7, 6, 5, 5 };
	private static final int[] SPIKE = { 11, 0, 6, 6 };

	@BeforeClass
	public static void start() throws InterruptedException
	{
		Phone.startStopped();
	}

	/**
	 * The tests leave GameCanvas.stage at the last value they set; this restores stage 1.
	 */
	@AfterClass
	public static void stageOne()
	{
		GameCanvas.stage = 1;
	}

	@Test
	public void polesAreSolidAndStoodOnFromAbove()
	{
		for (int stage = 1; stage <= 4; stage++)
		{
			GameCanvas.stage = stage;
			int pole = POLE[stage - 1];
			assertTrue(TileMap.isPoleTile(pole));
			// For a pole, direction 1 costs 0 and directions 2 and 3 cost 16, while direction 0
			// gives 10 on every stage but 4.
			assertEquals(0, TileMap.tileCost(pole, 1));
			// Only stage 4's pole also holds the feet at the bottom of its tile.
			assertEquals(stage == 4 ? 0 : 10, TileMap.tileCost(pole, 0));
			assertEquals(16, TileMap.tileCost(pole, 2));
			assertEquals(16, TileMap.tileCost(pole, 3));
		}
	}

	@Test
	public void floorBlocksEveryWayAndEmptyTilesNone()
	{
		for (int stage = 1; stage <= 4; stage++)
		{
			GameCanvas.stage = stage;
			for (int direction = 0; direction < 4; direction++)
			{
				assertEquals(0, TileMap.tileCost(2, direction));
				assertEquals(16, TileMap.tileCost(0, direction));
			}
			assertFalse(TileMap.isPoleTile(2));
			assertFalse(TileMap.isPoleTile(0));
		}
	}

	@Test
	public void ropesAndSpikesBelongToTheirStage()
	{
		for (int stage = 1; stage <= 4; stage++)
		{
			GameCanvas.stage = stage;
			assertTrue(TileMap.isRopeTile(ROPE[stage - 1]));
			assertFalse(TileMap.isRopeTile(POLE[stage - 1]));
			int spike = SPIKE[stage - 1];
			if (spike != 0)
			{
				assertTrue(TileMap.isDeadlyTile(spike));
				// The spike costs 7 in direction 1, part of a tile rather than all or none of it.
				assertEquals(7, TileMap.tileCost(spike, 1));
			}
			// Tile numbers 0 to 15 are scanned, and only the stage's spike is deadly; stage 2,
			// whose entry is 0, has none.
			for (int tile = 0; tile < 16; tile++)
			{
				assertEquals(spike != 0 && tile == spike, TileMap.isDeadlyTile(tile));
			}
		}
	}

	@Test
	public void unknownStageGetsTheDefaults()
	{
		// Stage 5 has no rules of its own: every tile costs 16 in direction 1 and is neither pole,
		// rope nor deadly.
		GameCanvas.stage = 5;
		for (int tile = 0; tile < 16; tile++)
		{
			assertEquals(16, TileMap.tileCost(tile, 1));
			assertFalse(TileMap.isPoleTile(tile));
			assertFalse(TileMap.isRopeTile(tile));
			assertFalse(TileMap.isDeadlyTile(tile));
		}
	}
}
