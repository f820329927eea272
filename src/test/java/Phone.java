import static org.junit.Assert.fail;

import java.lang.reflect.Field;

import org.microemu.app.Headless;

/**
 * Test helper: starts NinjaFighter in MicroEmulator without a display, as the phone would, and
 * drives its canvas with key events. Each test class runs in a JVM of its own.
 */
public final class Phone
{
	public static final int SELECT = -6;
	public static final int BACK = -7;

	public interface Condition
	{
		boolean holds() throws Exception;
	}

	public static GameCanvas canvas;

	/** Starts the MIDlet and waits for the title menu. */
	public static void startToTitle()
	{
		Headless.main(new String[] { "--appclassloader", "system", "NinjaFighter" });
		waitFor("the MIDlet to start", () -> GameCanvas.midlet != null && GameCanvas.midlet.game != null);
		canvas = GameCanvas.midlet.game;
		waitForScreen(1);
	}

	/** Starts the MIDlet, waits for the title, then stops the game loop so a test has the game to itself. */
	public static void startStopped() throws InterruptedException
	{
		startToTitle();
		GameCanvas.stopRunning();
		GameCanvas.midlet.gameThread.join(20000);
	}

	/** As startStopped, with stage 1's map loaded for the sprites to stand on. */
	public static void startStoppedOnStageOne() throws InterruptedException
	{
		startStopped();
		GameCanvas.stage = 1;
		GameCanvas.loadMap(1);
	}

	/** From the title menu, 新的任务 through the story and loading into play, with the player on the floor. */
	public static void newGameToPlay()
	{
		press(SELECT);
		waitForScreen(5);
		press(SELECT);
		waitForScreen(6);
		waitFor("the player to land", () -> player().mode == 0 && player().y == 176);
	}

	/** Puts the player near the map's right end and holds key 6 to walk on to it; the caller releases the key. */
	public static void walkToTheRightEnd(final Fighter player)
	{
		arrange(() -> player.x = 1880);
		canvas.keyPressed(javax.microedition.lcdui.Canvas.KEY_NUM6);
	}

	/**
	 * Changes the game's fields while its loop skips updates (the loop's own pause flag), so a
	 * frame never sees half of the change.
	 */
	public static void arrange(Runnable change)
	{
		set("paused", Boolean.TRUE);
		nextFrame();
		change.run();
		set("paused", Boolean.FALSE);
	}

	public static Fighter player()
	{
		return (Fighter) get("player");
	}

	public static CharacterSprite[] enemies()
	{
		return (CharacterSprite[]) get("enemies");
	}

	public static Fighter2[] projectiles()
	{
		return (Fighter2[]) get("projectiles");
	}

	public static void waitFor(String what, Condition condition)
	{
		long deadline = System.currentTimeMillis() + 30000;
		try
		{
			while (!condition.holds())
			{
				if (System.currentTimeMillis() > deadline)
				{
					fail("timed out waiting for " + what);
				}
				Thread.sleep(5);
			}
		}
		catch (Exception e)
		{
			throw new AssertionError(what, e);
		}
	}

	/** A tap: pressed and released, then waits until the frame that took it has run. */
	public static void press(int keyCode)
	{
		canvas.keyPressed(keyCode);
		canvas.keyReleased(keyCode);
		waitFor("a frame to take key " + keyCode, () -> ((Integer) get("lastKey")).intValue() == 0);
		nextFrame();
	}

	/** Taps key 5 until the condition holds: a punch is refused while the player reels from a hit. */
	public static void punchUntil(String what, Condition condition)
	{
		waitFor(what, () -> {
			if (condition.holds())
			{
				return true;
			}
			press(javax.microedition.lcdui.Canvas.KEY_NUM5);
			nextFrame();
			return false;
		});
	}

	public static void nextFrame()
	{
		long frame = GameCanvas.frameStart;
		waitFor("the next frame", () -> GameCanvas.frameStart != frame);
	}

	/** Waits until the game has entered the screen: 1 title, 2 help, 3 settings, 4 about, 5 story, 6 play, 7 ending, 8 loading, 10 game over. */
	public static void waitForScreen(int screen)
	{
		waitFor("screen " + screen, () -> screen() == screen && !((Boolean) get("switching")).booleanValue());
	}

	public static int screen()
	{
		return ((Byte) get("screen")).intValue();
	}

	public static Object get(String name)
	{
		try
		{
			return field(name).get(null);
		}
		catch (IllegalAccessException e)
		{
			throw new AssertionError(e);
		}
	}

	public static void set(String name, Object value)
	{
		try
		{
			field(name).set(null, value);
		}
		catch (IllegalAccessException e)
		{
			throw new AssertionError(e);
		}
	}

	private static Field field(String name)
	{
		try
		{
			Field field = GameCanvas.class.getDeclaredField(name);
			field.setAccessible(true);
			return field;
		}
		catch (NoSuchFieldException e)
		{
			throw new AssertionError(e);
		}
	}
}
