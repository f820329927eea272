/*
 * Checks GameCanvas's static rules with the game loop stopped and stage 1 loaded: text wrapping
 * and line counts, the key latch between frames, attack reach and damage between the player and
 * enemy 1, and camera clamping. Before each test the player and the enemy stand together at x 400
 * on the floor, and each test then moves the enemy where it needs it. The private latchInput
 * method is called by reflection to mark each new frame as the loop would.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class GameCanvasRulesTest
{
	/**
	 * These are fetched once, and since the loop is stopped no frame moves them between a test's
	 * steps.
	 */
	private static Fighter player;
	private static CharacterSprite enemy;

	@BeforeClass
	public static void start() throws InterruptedException
	{
		Phone.startStoppedOnStageOne();
		player = Phone.player();
		enemy = Phone.enemies()[1];
	}

	@Before
	public void standFacing()
	{
		player.reset(400, 176);
		enemy.spawn(400, 176, (byte) 0);
		enemy.setMode(0);
		enemy.setState(1);
	}

	private static void newFrame() throws Exception
	{
		// latchInput is private, so it is reached by reflection; each call begins what pollKeys
		// treats as a new frame.
		Method latch = GameCanvas.class.getDeclaredMethod("latchInput");
		latch.setAccessible(true);
		latch.invoke(Phone.canvas);
	}

	@Test
	public void textWrapsBeforeTheCharacterThatPassesTheWidthAndCountsItsLines()
	{
		int width = GameCanvas.font.charWidth('中');
		// With room for three glyphs, "中中中中|中" breaks before the fourth 中, and each line ends in
		// '|': 中中中|中|中|, three lines.
		String wrapped = GameCanvas.wrapText("中中中中|中", GameCanvas.font, width * 3);
		assertEquals("中中中|中|中|", wrapped);
		assertEquals(3, GameCanvas.countLines(wrapped));
		// Empty lines count too.
		assertEquals(3, GameCanvas.countLines(GameCanvas.wrapText("a||", GameCanvas.font, 100)));
	}

	@Test
	public void tapReleasedBetweenFramesIsSeenOnceAndHeldKeysStay() throws Exception
	{
		// Two latches with a poll between them clear any key state left over from an earlier test.
		newFrame();
		GameCanvas.pollKeys();
		newFrame();
		Phone.canvas.keyPressed(Canvas.KEY_NUM5);
		Phone.canvas.keyReleased(Canvas.KEY_NUM5);
		Phone.canvas.keyPressed(Canvas.KEY_NUM6);
		// The tap on key 5 was released before any latch, yet it still reads as 16 beside held key
		// 6's 8. A second poll in the same frame sees the same value.
		assertEquals(16 | 8, GameCanvas.pollKeys());
		assertEquals(16 | 8, GameCanvas.pollKeys());
		newFrame();
		// After the next latch the tap is gone and only the held key's 8 remains.
		assertEquals(8, GameCanvas.pollKeys());
		assertEquals(Canvas.KEY_NUM6, GameCanvas.pressedKey);
		Phone.canvas.keyReleased(Canvas.KEY_NUM6);
		newFrame();
		GameCanvas.pollKeys();
		newFrame();
		assertEquals(0, GameCanvas.pollKeys());
		assertEquals(0, GameCanvas.pressedKey);
	}

	@Test
	public void punchReachesNineteenPixelsAndHitsOnlyOnceWhileReeling()
	{
		player.setState(3);
		// At 20 pixels the punch misses and health stays at 110; at 19 pixels it lands and takes
		// 10.
		enemy.x = player.x + 20;
		GameCanvas.checkCollisions();
		assertEquals(110, enemy.health);

		enemy.x = player.x + 19;
		GameCanvas.checkCollisions();
		assertEquals(100, enemy.health);
		assertEquals(40, enemy.mode);
		assertEquals(41, enemy.state);
		assertEquals(0, enemy.facing);

		// A repeat check while the enemy is in mode 40 takes nothing more.
		GameCanvas.checkCollisions();
		assertEquals(100, enemy.health);
	}

	@Test
	public void lastHealthDownSwitchesToDying()
	{
		player.setState(8);
		// With 30 health the enemy loses it all to this one hit, and health ends at exactly 0.
		enemy.x = player.x - 22;
		enemy.health = 30;
		GameCanvas.checkCollisions();
		assertEquals(0, enemy.health);
		assertEquals(43, enemy.state);
		// The special move pushes away from the player, whichever side the enemy stands.
		assertEquals(1, enemy.facing);
	}

	@Test
	public void enemyAttackHurtsThePlayerAndKillsAtZero()
	{
		enemy.x = player.x + 15;
		// The state 4 attack at 15 pixels takes 10 of the player's 100; the repeat call below
		// takes nothing while the player is in mode 40.
		enemy.setState(4);
		GameCanvas.checkCollisions();
		assertEquals(90, player.health);
		assertEquals(40, player.mode);
		assertEquals(42, player.state);
		GameCanvas.checkCollisions();
		assertEquals(90, player.health);

		// reset clears mode 40 so that the state 3 attack can land on the player's last 10 health.
		player.reset(400, 176);
		player.health = 10;
		enemy.setState(3);
		GameCanvas.checkCollisions();
		assertEquals(0, player.health);
		assertEquals(43, player.state);
	}

	@Test
	public void cameraStaysInTheMapAndThePlayerInsideItsMargins()
	{
		// A player at (10, 20) is pushed to (24, 34), 14 pixels in from each edge, and the camera
		// stays at (0, 0).
		player.x = 10;
		player.y = 20;
		GameCanvas.clampCamera();
		assertEquals(24, player.x);
		assertEquals(34, player.y);
		assertEquals(0, ((Integer) Phone.get("cameraX")).intValue());
		assertEquals(0, ((Integer) Phone.get("cameraY")).intValue());

		player.x = 1880;
		player.y = 176;
		GameCanvas.clampCamera();
		// The camera stops at the map size less the view: 120*16-128 = 1792 across and 12*16-96 =
		// 96 down. Clamping alone does not clear the stage.
		assertEquals(120 * 16 - 128, ((Integer) Phone.get("cameraX")).intValue());
		assertEquals(12 * 16 - 96, ((Integer) Phone.get("cameraY")).intValue());
		assertFalse(((Boolean) Phone.get("stageCleared")).booleanValue());

		player.x = 700;
		GameCanvas.clampCamera();
		// In mid-map the camera centres on the player, 700 - 64 = 636, and x is left alone.
		assertEquals(700 - 64, ((Integer) Phone.get("cameraX")).intValue());
		assertEquals(700, player.x);
	}
}
