/*
 * Runs a fixed-rate game on a Nokia full-screen canvas that moves between numbered screens:
 * splash, title, help, sound settings, about, story, loading, play, game over and ending. Each
 * frame, run() latches the key events collected by the event callbacks and calls updateFrame.
 * updateFrame swaps screens through exitScreen and enterScreen when a new one was requested, runs
 * the current screen's update method and repaints, and paint dispatches to the matching draw
 * method. Nearly all state is static and shared by the event callbacks, the loop thread and paint,
 * with held keys kept as a bitmask that is polled once per frame. The play screen moves the
 * player, enemy and pickup sprites, resolves hits and scrolls a camera over a tile map read from a
 * resource, while images, music and saved progress come from a resource archive, the Nokia Sound
 * API and a record store.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.sound.SoundListener;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends FullCanvas implements Runnable, SoundListener {

	/**
	 * Loop flag for run(); once stopRunning clears it, the loop ends after the current frame and
	 * calls midlet.exitGame.
	 */
	public static boolean running;

	/**
	 * Millisecond time at the start of the current frame, used both for the 50 ms pacing and for
	 * the fps count.
	 */
	public static long frameStart = 0L;

	/**
	 * Whole second (frameStart / 1000) in which fps was last reset to 1.
	 */
	public static long lastSecond = 0L;

	public static int fps;

	/**
	 * Set by hideNotify and cleared by showNotify; while true, updateFrame does nothing and
	 * soundStateChanged does not replay the tune.
	 */
	private static boolean paused;

	public static final Font font;

	/**
	 * Current screen id: 0 splash, 1 title, 2 help, 3 sound settings, 4 about, 5 story, 6 play, 7
	 * ending, 8 loading, 10 game over. It starts at -1 so that the first updateFrame sees it
	 * differ from nextScreen (0) and enters the splash.
	 */
	private static byte screen;

	/**
	 * Requested screen; setNextScreen only stores it, and the swap happens at the start of the
	 * next updateFrame.
	 */
	private static byte nextScreen;

	/**
	 * True while a screen swap runs, so paint draws nothing then; it starts true so nothing is
	 * painted before the first screen is entered.
	 */
	private static boolean switching;

	/**
	 * On the play screen, 0 means play and 1 means the pause menu is open.
	 */
	private static byte subState;

	/**
	 * Set when the player finishes a stage; the next enterStory then advances stage and saves it.
	 */
	private static boolean stageCleared;

	public static int stage;

	/**
	 * Stage saved to and loaded from the record store; "continue" on the title screen copies it
	 * into stage.
	 */
	public static int nextStage;

	/**
	 * Per-screen counter: menu choice on the title and pause menu, splash countdown, 0..2 bob of
	 * the scroll arrows, blink timer while loading, and text y on the game-over and ending
	 * screens.
	 */
	public static int cursor;

	public static int tick;

	/**
	 * On the title, progress through comboKeys; on the play screen, the 0..5 frame count of the
	 * pause menu's opening animation.
	 */
	public static int comboIndex;

	/**
	 * Pending sound choice on the settings screen, text colour while loading, and on the play
	 * screen true while the pause menu is still opening.
	 */
	public static boolean blink;

	/**
	 * Top-left of the 128x96 view in map pixels; set by clampCamera and read by every world draw
	 * call.
	 */
	private static int cameraX;

	private static int cameraY;

	public static Image introImage;

	public static Image gameOverImage;

	public static Image tileImage;

	public static Image backgroundImage;

	public static Image elementImage;

	public static Image panelImage;

	public static Image bloodImage;

	public static Image headImage;

	public static Image numberImage;

	public static Image boomImage;

	public static Image playerImage;

	public static Image enemyImage;

	public static NinjaFighter midlet;

	public static final Random random;

	/**
	 * Single player sprite, created once in the constructor and placed again by updateLoading for
	 * each stage.
	 */
	private static Fighter player;

	/**
	 * Pool of ten enemy slots reused across stages; a slot is skipped by update, draw and hit
	 * tests while inactive.
	 */
	private static CharacterSprite[] enemies;

	/**
	 * Slot 0 holds the player's thrown shuriken; slots 1 and 2 hold the stage's two pickups, whose
	 * action 3 restores health and action 4 adds shurikens.
	 */
	private static Fighter2[] projectiles;

	/**
	 * Enemy last struck, whose health bar and head are drawn on the panel; -1 means none.
	 */
	private static int hitIndex;

	public static boolean soundOn;

	/**
	 * The single canvas, kept so static playMusic can register it as the sound listener.
	 */
	private static GameCanvas instance;

	public static boolean respawning;

	public static int deathCount;

	public static int respawnDelay;

	/**
	 * Last key code seen by keyPressed, moved into pressedKey by latchInput.
	 */
	private static int lastKey;

	/**
	 * Last ACTION_ value, or 6..9 for game keys A..D, moved into pressedAction by latchInput.
	 */
	private static int lastAction;

	/**
	 * Key bits seen since the last poll: held bits plus any pressed and released in between.
	 */
	private static int keyState;

	/**
	 * Bits of keys held now: 1 up, 2 down, 4 left, 8 right, 16 fire, 32 key 1, 64 key 7, 128 key
	 * 3, 256 key 9.
	 */
	private static int currentKeys;

	/**
	 * Whether pollKeys has already taken this frame's snapshot.
	 */
	private static boolean keysRead;

	private static int keysSnapshot;

	/**
	 * Key code pressed during the last frame, 0 if none; read for one frame only.
	 */
	public static int pressedKey;

	public static int pressedAction;

	/**
	 * Map size in 16-pixel tiles, read from the map file header.
	 */
	public static int mapWidth;

	public static int mapHeight;

	/**
	 * Nokia extended graphics wrapper, fetched again on each paint.
	 */
	public static DirectGraphics directGraphics;

	/**
	 * Title-screen sequence that raises the starting stage, matched in order.
	 */
	public static final int[] comboKeys;

	/**
	 * Text whose lines are separated by '|', as produced by wrapText.
	 */
	public static String message;

	/**
	 * Vertical text offset, 0 or negative, moved in steps of 13 pixels, one line.
	 */
	public static int scrollY;

	/**
	 * Computed by the draw methods each paint and read by the next update to decide whether a
	 * scroll key moves the text.
	 */
	public static boolean canScrollUp;

	public static boolean canScrollDown;

	/**
	 * Added to each snowflake's x and drawn y on stage 4.
	 */
	public static int windSpeed;

	/**
	 * Frames left before drawGame picks a new windSpeed.
	 */
	public static int windTimer;

	/**
	 * Thirty particles: snowflakes on stage 4 and stars on the game-over screen.
	 */
	public static final int[] particleX;

	public static final int[] particleY;

	public static final byte[] particleSpeed;

	public static final byte[] particleDrift;

	public static final int[] particleSize;

	/**
	 * Last value passed to setMusicOn; when false, soundStateChanged releases the sound instead of
	 * replaying it.
	 */
	public static boolean soundAllowed;

	public static Sound sound;

	/**
	 * Action codes stored in pressedAction; game keys A..D yield 6..9, which have no names here.
	 */
	public static final int ACTION_UP = 1;

	public static final int ACTION_DOWN = 2;

	public static final int ACTION_LEFT = 3;

	public static final int ACTION_RIGHT = 4;

	public static final int ACTION_FIRE = 5;

	public static final int ACTION_SELECT = 10;

	public static final int ACTION_BACK = 11;

	static {
		running = true;
		fps = 1;
		paused = false;
		font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		screen = -1;
		nextScreen = 0;
		switching = true;
		subState = 0;
		stageCleared = false;
		stage = 1;
		nextStage = 1;
		cursor = 0;
		tick = 0;
		comboIndex = 0;
		blink = false;
		cameraX = 0;
		cameraY = 0;
		introImage = null;
		gameOverImage = null;
		tileImage = null;
		backgroundImage = null;
		elementImage = null;

		panelImage = null;
		bloodImage = null;
		headImage = null;
		numberImage = null;
		boomImage = null;
		playerImage = null;
		enemyImage = null;
		midlet = null;
		random = new Random();
		player = null;
		enemies = null;
		projectiles = new Fighter2[3];
		hitIndex = -1;
		soundOn = true;
		instance = null;
		respawning = false;
		deathCount = 0;
		respawnDelay = 20;

		lastKey = 0;
		lastAction = 0;
		keyState = 0;
		currentKeys = 0;
		keysRead = false;
		keysSnapshot = 0;

		pressedKey = 0;
		pressedAction = 0;
		mapWidth = 0;
		mapHeight = 0;
		directGraphics = null;
		comboKeys = new int[] { KEY_NUM1, KEY_NUM3, KEY_NUM9 };

		message = null;
		scrollY = 0;
		canScrollUp = false;
		canScrollDown = false;
		windSpeed = 0;
		windTimer = 0;
		particleX = new int[30];
		particleY = new int[30];
		particleSpeed = new byte[30];
		particleDrift = new byte[30];
		particleSize = new int[30];
		soundAllowed = true;
	}

	/**
	 * Creates the sprite pool once; stages reuse these objects through spawn and the inactive flag
	 * instead of allocating new ones.
	 */
	public GameCanvas(NinjaFighter ninjaFighter) {
		midlet = ninjaFighter;
		running = true;
		player = new Fighter();
		enemies = new CharacterSprite[10];
		for (int i = 0; i < 10; i++) {
			enemies[i] = new CharacterSprite();
			enemies[i].inactive = true;
		}
		projectiles[0] = new Fighter2();
		projectiles[1] = new Fighter2();
		projectiles[2] = new Fighter2();
		instance = this;
	}

	public final void showNotify() {
		paused = false;
		resetInput();
		// Returning to the play screen always opens the pause menu, so play resumes only when the
		// player chooses to.
		if (screen == 6) {
			if (subState != 1) {
				subState = 1;
			}
			if (soundOn) {
				resumeMusic();
			}
		}
	}

	/**
	 * Clears input so keys held when the canvas was hidden do not stay down, and stops the music
	 * on the play screen.
	 */
	public final void hideNotify() {
		paused = true;
		resetInput();
		if (screen == 6 && soundOn) {
			pauseMusic();
		}
	}

	/**
	 * Records the key and sets its held bit; number keys are matched by code first, codes -6 and
	 * -7 give select and back, and any other code falls through to getGameAction. Keys 1, 3, 7 and
	 * 9 set bits but no action.
	 */
	public final void keyPressed(int keyCode) {
		lastKey = keyCode;
		boolean handled = true;
		switch (keyCode) {
			case -7:
				lastAction = ACTION_BACK;
				break;
			case -6:
				lastAction = ACTION_SELECT;
				break;
			case KEY_NUM1:
				currentKeys |= 32;
				break;
			case KEY_NUM2:
				currentKeys |= 1;
				lastAction = ACTION_UP;
				break;
			case KEY_NUM3:
				currentKeys |= 128;
				break;
			case KEY_NUM4:
				currentKeys |= 4;
				lastAction = ACTION_LEFT;
				break;
			case KEY_NUM5:
				currentKeys |= 16;
				lastAction = ACTION_FIRE;
				break;
			case KEY_NUM6:
				currentKeys |= 8;
				lastAction = ACTION_RIGHT;
				break;
			case KEY_NUM7:
				currentKeys |= 64;
				break;
			case KEY_NUM8:
				currentKeys |= 2;
				lastAction = ACTION_DOWN;
				break;
			case KEY_NUM9:
				currentKeys |= 256;
				break;
			default:
				handled = false;
		}
		// Arrow keys and the fire key reach here; GAME_A to GAME_D set actions 6 to 9 without any
		// held bit.
		if (!handled) {
			switch (getGameAction(keyCode)) {
				case UP:
					lastAction = ACTION_UP;
					currentKeys |= 1;
					break;
				case DOWN:
					lastAction = ACTION_DOWN;
					currentKeys |= 2;
					break;
				case LEFT:
					lastAction = ACTION_LEFT;
					currentKeys |= 4;
					break;
				case RIGHT:
					lastAction = ACTION_RIGHT;
					currentKeys |= 8;
					break;
				case FIRE:
					lastAction = ACTION_FIRE;
					currentKeys |= 16;
					break;
				case GAME_A:
					lastAction = 6;
					break;
				case GAME_B:
					lastAction = 7;
					break;
				case GAME_C:
					lastAction = 8;
					break;
				case GAME_D:
					lastAction = 9;
			}
		}
		// Folding the held bits into keyState is what keeps short taps alive until the next poll;
		// keyReleased never clears keyState. The lock keeps pollKeys' swap from dropping them.
		synchronized (GameCanvas.class) {
			keyState |= currentKeys;
		}
	}

	/**
	 * Clears only the held bit in currentKeys; each mask is the complement of the bit, e.g. -33 is
	 * ~32. A bit already in keyState survives until pollKeys.
	 */
	public final void keyReleased(int keyCode) {
		boolean handled = true;
		switch (keyCode) {
			case KEY_NUM1:
				currentKeys &= -33;
				break;
			case KEY_NUM2:
				currentKeys &= -2;
				break;
			case KEY_NUM3:
				currentKeys &= -129;
				break;
			case KEY_NUM4:
				currentKeys &= -5;
				break;
			case KEY_NUM5:
				currentKeys &= -17;
				break;
			case KEY_NUM6:
				currentKeys &= -9;
				break;
			case KEY_NUM7:
				currentKeys &= -65;
				break;
			case KEY_NUM8:
				currentKeys &= -3;
				break;
			case KEY_NUM9:
				currentKeys &= -257;
				break;
			default:
				handled = false;
		}
		if (!handled) {
			switch (getGameAction(keyCode)) {
				case UP:
					currentKeys &= -2;
					break;
				case DOWN:
					currentKeys &= -3;
					break;
				case LEFT:
					currentKeys &= -5;
					break;
				case RIGHT:
					currentKeys &= -9;
					break;
				case FIRE:
					currentKeys &= -17;
			}
		}
	}

	/**
	 * Called once per frame before updateFrame, so a key pressed twice within one frame counts
	 * once, and a press is seen for exactly one frame. Clearing keysRead lets the first pollKeys
	 * of this frame take a new snapshot.
	 */
	private final void latchInput() {
		pressedKey = lastKey;
		lastKey = 0;
		pressedAction = lastAction;
		lastAction = 0;
		keysRead = false;
	}

	/**
	 * Runs after updateFrame; if that frame never polled, this poll still resets keyState to the
	 * held keys so taps do not pile up across frames.
	 */
	private final void updateInput() {
		pollKeys();
	}

	/**
	 * Drops every key record, held or pending; updateFrame calls it after each screen swap so a
	 * key from the old screen cannot act on the new one.
	 */
	public static final void resetInput() {
		pressedKey = 0;
		pressedAction = 0;
		keyState = 0;
		lastKey = 0;
		lastAction = 0;
		currentKeys = 0;
		keysRead = false;
		keysSnapshot = 0;
	}

	/**
	 * First call in a frame returns keys pressed since the last poll plus keys held, then restarts
	 * keyState from the held keys; later calls in the frame return the same snapshot. Example: key
	 * 5 pressed and released between frames leaves bit 16 in keyState, this returns 16 once, and
	 * the next frame sees 0.
	 */
	public static final synchronized int pollKeys() {
		if (!keysRead) {
			keysSnapshot = keyState;
			keyState = currentKeys;
			keysRead = true;
		}
		return keysSnapshot;
	}

	public final void keyRepeated(int keyCode) {
	}

	/**
	 * Map file layout: width byte, height byte, two ignored bytes, then width*height two-byte
	 * cells in row order. Only the first byte of each cell goes into TileMap.tileMap[row][col]. A
	 * failure is caught and printed.
	 */
	public static final void loadMap(int mapNumber) {
		try {
			InputStream resourceAsStream = midlet.getClass().getResourceAsStream("/map" + mapNumber + ".map");
			mapWidth = resourceAsStream.read();
			mapHeight = resourceAsStream.read();
			resourceAsStream.read();
			resourceAsStream.read();
			byte[] data = new byte[mapWidth * mapHeight * 2];
			resourceAsStream.read(data);
			TileMap.tileMap = new byte[mapHeight][mapWidth];
			for (int row = 0; row < mapHeight; row++) {
				for (int col = 0; col < mapWidth; col++) {
					// Cells are two bytes each, so with width 120 the cell at row 1, column 0
					// starts at byte 240.
					int offset = (row * mapWidth + col) * 2;
					TileMap.tileMap[row][col] = data[offset];
				}
			}
			resourceAsStream.close();
			System.gc();
			System.out.println("worldMapWidth = " + mapWidth);
			System.out.println("worldMapworldMapHeight = " + mapHeight);
			System.out.println("LoadGameWorldMap() OK");
		} catch (Exception exception) {
			System.out.println("LoadGameWorldMap() error " + exception.getMessage());
		}
	}

	/**
	 * Inserts '|' before the character that would make a line wider than maxWidth and adds a
	 * closing '|'; existing '|' marks restart the width. With 6-pixel characters and maxWidth 120,
	 * twenty fit (120 is not over the limit) and a break goes before the 21st.
	 */
	public static final String wrapText(String text, Font font, int maxWidth) {
		StringBuffer stringbuffer = new StringBuffer(text);
		stringbuffer.append('|');
		int index = 0;
		int lineWidth = 0;
		do {
			if (index >= stringbuffer.length())
				break;
			char c = stringbuffer.charAt(index);
			if (c == '|') {
				lineWidth = 0;
				index++;
			} else if ((lineWidth += font.charWidth(c)) > maxWidth) {
				// Inserting shifts the overflowing character one place right, so after index++ it
				// is measured again as the first character of the new line.
				stringbuffer.insert(index, '|');
				lineWidth = 0;
				index++;
			} else
				index++;
		} while (true);
		return stringbuffer.toString();
	}

	/**
	 * Counts '|' marks; for text from wrapText, which ends with '|', this equals the number of
	 * lines.
	 */
	public static final int countLines(String text) {
		int count = 0;
		for (int index = 0; index < text.length(); index++) {
			char c = text.charAt(index);
			if (c == '|')
				count++;
		}
		return count;
	}

	/**
	 * Each '|' (and the end of the text) closes the line that began after the previous '|'. Every
	 * line advances y by lineHeight, but a line is drawn only when its y lies between clipTop and
	 * clipBottom - lineHeight, which is what lets scrolled text hide lines. Returns the y below
	 * the last line.
	 */
	public static final int drawWrappedText(Graphics g, String text, int x, int y, int clipTop, int clipBottom,
			int lineHeight) {
		int lineStart = 0;
		int lineEnd = 0;
		int drawY = y;
		int length = text.length();
		int index = 0;
		while (index <= length) {
			char c;
			if (index != length)
				c = text.charAt(index);
			else
				c = '|';
			if (c == '|') {
				lineStart = lineEnd;
				lineEnd = index;
			}
			if (lineStart == lineEnd)
				index++;
			else {
				// Adjacent '|' marks differ by 1 and form an empty line, which takes space but
				// draws nothing; the first line starts at 0 instead of after a mark. Example:
				// "ab|c|" draws "ab" and "c" and then adds one blank step for the end of text.
				if (lineEnd - lineStart != 1 && drawY >= clipTop && drawY <= clipBottom - lineHeight)
					g.drawString(text.substring(lineStart == 0 ? 0 : lineStart + 1, lineEnd), x, drawY, 0);
				drawY += lineHeight;
				index++;
				lineStart = lineEnd;
			}
		}
		return drawY;
	}

	/**
	 * Draws the text four times, offset one pixel left, right, up and down in borderColor, then
	 * once on top in textColor.
	 */
	public static final void drawOutlinedText(Graphics graphics, String text, int x, int y, int anchor, int borderColor,
			int textColor) {
		graphics.setColor(borderColor);
		graphics.drawString(text, x - 1, y, anchor);
		graphics.drawString(text, x + 1, y, anchor);
		graphics.drawString(text, x, y - 1, anchor);
		graphics.drawString(text, x, y + 1, anchor);
		graphics.setColor(textColor);
		graphics.drawString(text, x, y, anchor);
	}

	/**
	 * Direction 0 draws a triangle pointing up, 1 down, 2 left and 3 right, six lines from the
	 * tip; when the colours differ, a four-line inner triangle one pixel in is drawn in
	 * outlineColor.
	 */
	public static final void drawArrow(Graphics g, int x, int y, int direction, int fillColor, int outlineColor) {
		g.setColor(fillColor);
		switch (direction) {
			case 0:
				for (int i = 0; i < 6; i++)
					g.drawLine(x - i, y + i, x + i, y + i);
				if (fillColor != outlineColor) {
					g.setColor(outlineColor);
					for (int i = 0; i < 4; i++)
						g.drawLine(x - i, y - 1 + i + 2, x + i, y - 1 + i + 2);
				}
				break;
			case 1:
				for (int i = 0; i < 6; i++)
					g.drawLine(x - i, y - i, x + i, y - i);
				if (fillColor != outlineColor) {
					g.setColor(outlineColor);
					for (int i = 0; i < 4; i++)
						g.drawLine(x - i, y - 1 - i, x + i, y - 1 - i);
				}
				break;
			case 2:
				for (int i = 0; i < 6; i++)
					g.drawLine(x + i, y - i, x + i, y + i);
				if (fillColor != outlineColor) {
					g.setColor(outlineColor);
					for (int i = 0; i < 4; i++)
						g.drawLine(x + 1 + i, y - i, x + 1 + i, y + i);
				}
				break;
			case 3:
				for (int i = 0; i < 6; i++)
					g.drawLine(x - i, y - i, x - i, y + i);
				if (fillColor != outlineColor) {
					g.setColor(outlineColor);
					for (int i = 0; i < 4; i++)
						g.drawLine(x - 1 - i, y - i, x - 1 - i, y + i);
				}
		}
	}

	/**
	 * boomImage is a strip of 26x21 frames; the clip is centred on (x, y) and the strip is shifted
	 * left by frame*26, so frame 2 draws the strip 52 pixels left. Frames 6 and above draw
	 * nothing.
	 */
	public static final void drawExplosion(Graphics g, int x, int y, int frame) {
		if (frame < 6) {
			g.setClip(x - 26 / 2, y - 21 / 2, 26, 21);
			g.drawImage(boomImage, x - 26 / 2 - frame * 26, y - 21 / 2, 20);
		}
	}

	/**
	 * Draws random white sparks around (x, y) with a centre dot; style 0 uses radius 22 and a
	 * 10-pixel dot, any other style radius 20 and a 6-pixel dot.
	 */
	public static final void drawTarget(Graphics g, int x, int y, int style) {
		int offset;
		if (style == 0) {
			offset = 11 * 2;
		} else {
			offset = 10 * 2;
		}
		g.setColor(16777215);
		int quarterOffset = offset >> 2;
		for (int n = 0; n < 5; n++) {
			g.drawRect(x, randomRange(y - offset, y + offset), 0, randomRange(0, 3));
			g.drawRect(randomRange(x - offset, x + offset), y, randomRange(0, 3), 0);
			// Diagonal sparks reach at most three quarters of the radius: with radius 22,
			// quarterOffset is 5 and spread is 0..16.
			int spread = randomRange(0, offset - quarterOffset);
			int length = randomRange(0, 3);
			g.drawLine(x - spread, y - spread, x - spread + length, y - spread + length);
			g.drawLine(x + spread, y + spread, x + spread - length, y + spread - length);
			g.drawLine(x + spread, y - spread, x + spread - length, y - spread + length);
			g.drawLine(x - spread, y + spread, x - spread + length, y + spread - length);
		}
		if (style == 0)
			g.fillArc(x - 5, y - 5, 10, 10, 0, 360);
		else
			g.fillArc(x - 3, y - 3, 6, 6, 0, 360);
	}

	/**
	 * Returns a value from min to max - 1; the modulo of a possibly negative int is made positive
	 * with abs. Example: randomRange(0, 100) gives 0..99.
	 */
	public static final int randomRange(int min, int max) {
		int r = Math.abs((random.nextInt()) % (max - min));
		return min + r;
	}

	public static final void stopRunning() {
		running = false;
	}

	/**
	 * The first four tests always set the camera to player.x - 64 and player top - 48, centring
	 * the player in the 128x96 view; the camera is then kept inside the map.
	 */
	public static final void clampCamera() {
		if (player.x - cameraX - 64 < 0)
			cameraX = player.x - 64;
		if (player.getTop() - cameraY - 48 < 0)
			cameraY = player.getTop() - 48;
		if (player.x - cameraX - 64 > 0)
			cameraX = player.x - 64;
		if (player.getTop() - cameraY - 48 > 0)
			cameraY = player.getTop() - 48;
		if (cameraX < 0)
			cameraX = 0;
		if (cameraY < 0)
			cameraY = 0;
		// Maps are 16 pixels per tile, so a 120-tile-wide map is 1920 pixels and cameraX tops out
		// at 1792.
		if (cameraX + 128 - (mapWidth << 4) > 0)
			cameraX = (mapWidth << 4) - 128;
		if (cameraY + 96 - (mapHeight << 4) > 0)
			cameraY = (mapHeight << 4) - 96;
		// Reaching the right limit ends the stage, but for stage 4, which only the boss's defeat
		// ends. In stage 2 every enemy slot must be inactive first; otherwise respawning starts a
		// 20-frame countdown in updateGame.
		if (player.x < 24) {
			player.x = 24;
		} else if (player.x > (mapWidth << 4) - 24) {
			player.x = (mapWidth << 4) - 24;
			if (stage == 2) {
				boolean allInactive = true;
				for (int i = 0; i < 10; i++) {
					if (!enemies[i].inactive) {
						allInactive = false;
						break;
					}
				}
				if (allInactive) {
					setNextScreen((byte) 5);
					stageCleared = true;
				} else {
					deathCount = 0;
					respawning = true;
					respawnDelay = 20;
				}
			} else if (stage != 4) {
				setNextScreen((byte) 5);
				stageCleared = true;
			}
		}
		if (player.y < 34)
			player.y = 34;
	}

	/**
	 * Fixed-step loop: latch input, update and paint, flush input, then sleep in 1 ms steps until
	 * 50 ms have passed since frameStart. A frame that takes longer just starts the next one late.
	 */
	public final void run() {
		while (running) {
			frameStart = System.currentTimeMillis();

			// Read pressed keys
			latchInput();

			// Do all calculations
			updateFrame();

			// Flush pressed keys
			updateInput();

			// fps restarts at 1 on the first frame of each new second and counts up within it.
			if (lastSecond < frameStart / 1000L) {
				lastSecond = frameStart / 1000L;
				fps = 1;
			} else
				fps++;

			// Sleep until next frame
			do {
				try {
					Thread.sleep(1L);
				} catch (InterruptedException e) {
				}
			} while (System.currentTimeMillis() - frameStart < 50L);
		}
		midlet.exitGame();
	}

	public static final void setNextScreen(byte screenId) {
		nextScreen = screenId;
	}

	/**
	 * Loads what a screen needs; screens without a case need nothing.
	 */
	public final void enterScreen() {
		switch (screen) {
			case 0:
				enterSplash();
				break;
			case 1:
				enterTitle();
				break;
			case 3:
				enterSoundSettings();
				break;
			case 5:
				enterStory();
				break;
			case 6:
				enterIntro();
				break;
			case 2:
				enterHelp();
				break;
			case 8:
				enterLoading();
				break;
			case 4:
				enterAbout();
				break;
			case 10:
				enterGameOver();
				break;
			case 7:
				enterEnding();
				break;
		}
	}

	/**
	 * Frees what a screen loaded; screens 3 and 8 have nothing to free and screen 7 has no case.
	 */
	public final void exitScreen() {
		switch (screen) {
			case 0:
				releaseSplash();
				break;
			case 3:
				break;
			case 1:
				exitTitle();
				break;
			case 2:
				exitHelp();
				break;
			case 8:
				break;
			case 4:
				exitAbout();
				break;
			case 6:
				exitGame();
				break;
			case 5:
				exitStory();
				break;
			case 10:
				exitGameOver();
				break;
		}
	}

	public final void updateFrame() {
		if (paused)
			return;
		// Exit of the old screen, the switch of the id, entry of the new screen and the input
		// reset happen in that order inside one frame, and then the new screen's update runs in
		// the same frame.
		if (nextScreen != screen) {
			switching = true;
			exitScreen();
			screen = nextScreen;
			enterScreen();
			resetInput();
			switching = false;
		}
		switch (screen) {
			case 0:
				updateSplash();
				break;
			case 1:
				updateTitle();
				break;
			case 3:
				updateSoundSettings();
				break;
			case 5:
				updateStory();
				break;
			case 6:
				updateGame();
				break;
			case 2:
				updateHelp();
				break;
			case 8:
				updateLoading();
				break;
			case 4:
				updateAbout();
				break;
			case 10:
				updateGameOver();
				break;
			case 7:
				updateEnding();
				break;
		}
		// serviceRepaints waits until paint has run, so each frame's drawing ends before the loop
		// sleeps.
		repaint();
		serviceRepaints();
	}

	/**
	 * Returns early during a swap so a draw method never runs before its screen's enter method has
	 * loaded its resources.
	 */
	public final void paint(Graphics g) {
		if (switching)
			return;
		directGraphics = DirectUtils.getDirectGraphics(g);
		switch (screen) {
			case 0:
				drawSplash(g);
				break;
			case 1:
				drawTitle(g);
				break;
			case 3:
				drawSoundSettings(g);
				break;
			case 5:
				drawStory(g);
				break;
			case 6:
				drawGame(g);
				break;
			case 2:
				drawHelp(g);
				break;
			case 8:
				drawLoading(g);
				break;
			case 4:
				drawAbout(g);
				break;
			case 10:
				drawGameOver(g);
				break;
			case 7:
				drawEnding(g);
				break;
		}
	}

	public static final void enterSplash() {
		// The splash lasts 60 frames, about 3 seconds at 50 ms a frame.
		cursor = 60;
		try {
			introImage = Image.createImage("/cmcc.png");
		} catch (Exception ignored) {
		}
	}

	public static final void releaseSplash() {
		introImage = null;
		System.gc();
	}

	public static final void updateSplash() {
		if (cursor > 0) {
			cursor--;
			// At the halfway point the first splash image is replaced by the second.
			if (cursor == 30) {
				try {
					introImage = Image.createImage("/logo.png");
				} catch (Exception ignored) {
				}
			}
		} else {
			// When the countdown ends, saved settings are read and the resource archive is opened
			// before the title screen, which reads from it.
			loadSettings();
			ResourceArchive.load("index.res");
			setNextScreen((byte) 1);
		}
	}

	public static final void drawSplash(Graphics g) {
		g.setClip(0, 0, 128, 128);
		g.setColor(16777215);
		g.fillRect(0, 0, 128, 128);
		// The shift applies after the subtraction, so a 100-pixel-wide image is drawn at x 14.
		if (introImage != null)
			g.drawImage(introImage, 128 - introImage.getWidth() >> 1, 128 - introImage.getHeight() >> 1, 20);
	}

	public static final void enterTitle() {
		byte[] title = ResourceArchive.readEntry("title.png");
		introImage = Image.createImage(title, 0, title.length);
		cursor = 0;
		tick = 0;
		comboIndex = 0;
		// Each visit to the title resets the stage to 1; a "new task" keeps it with any combo
		// bonus, while "continue" replaces it with the saved nextStage.
		stage = 1;
	}

	public static final void exitTitle() {
		introImage = null;
		System.gc();
	}

	/**
	 * Left and right cycle through six entries, 0..5, wrapping at both ends.
	 */
	public static final void updateTitle() {
		tick++;
		if (pressedAction == ACTION_LEFT) {
			cursor--;
			if (cursor < 0)
				cursor = 5;
		} else if (pressedAction == ACTION_RIGHT) {
			cursor++;
			if (cursor > 5)
				cursor = 0;
		} else if (pressedAction == ACTION_SELECT || pressedAction == ACTION_FIRE) {
			if (cursor == 0) {
				stageCleared = false;
				setNextScreen((byte) 5);
			} else if (cursor == 1) {
				stageCleared = false;
				loadSettings();
				stage = nextStage;
				setNextScreen((byte) 5);
			} else if (cursor == 2) {
				setNextScreen((byte) 2);
			} else if (cursor == 3) {
				setNextScreen((byte) 3);
			} else if (cursor == 4) {
				setNextScreen((byte) 4);
			} else if (cursor == 5) {
				stopRunning();
			}
		}
		// Entering keys 1, 3 and 9 in order raises the starting stage by one, up to 4, and any
		// other key restarts the sequence.
		if (pressedKey == comboKeys[comboIndex]) {
			comboIndex++;
			if (comboIndex == comboKeys.length) {
				stage++;
				if (stage > 4)
					stage = 4;
				comboIndex = 0;
			}
		} else if (pressedKey != 0)
			comboIndex = 0;
	}

	public static final void drawTitle(Graphics g) {
		g.setClip(0, 0, 128, 128);
		g.setColor(0);
		g.fillRect(0, 0, 128, 128);
		g.setColor(16777215);
		g.setFont(font);
		g.drawImage(introImage, 0, 0, 20);
		if (cursor == 0) {
			drawOutlinedText(g, "新的任务", 64, 110, 17, 16777215, 16711680);
		} else if (cursor == 1) {
			drawOutlinedText(g, "继续任务", 64, 110, 17, 16777215, 16711680);
		} else if (cursor == 2) {
			drawOutlinedText(g, "游戏帮助", 64, 110, 17, 16777215, 16711680);
		} else if (cursor == 3) {
			drawOutlinedText(g, "游戏设置", 64, 110, 17, 16777215, 16711680);
		} else if (cursor == 4) {
			drawOutlinedText(g, "关于", 64, 110, 17, 16777215, 16711680);
		} else if (cursor == 5) {
			drawOutlinedText(g, "退出游戏", 64, 110, 17, 16777215, 16711680);
		}
		// Arrows bob 0..3 pixels with tick and sit beside the centred label; anchor 17 centres
		// text horizontally at its top and anchor 20 places images by their top-left corner.
		drawArrow(g, 28 - (tick & 3), 110 + (font.getHeight() >> 1), 2, 16777215, 16711935);

		drawArrow(g, 99 + (tick & 3), 110 + (font.getHeight() >> 1), 3, 16777215, 16711935);
	}

	public static final void enterHelp() {
		scrollY = 0;
		// Text is wrapped to 120 pixels, fitting the 128-pixel screen with a 4-pixel margin.
		message = wrapText(
				"游戏简介:|幕府的统治者京伯已经将这片土地带进了黑暗。你就是卡吉，来自赤影村的天才忍者，你必须利用所学的技能打败京伯的军队。||操作方法:|按数字键5可以开拳|长按数字键5可以续力，续力槽满后按数字键5爆发|方向键上或数字键2对应跳|方向键下或数字键8对应扫腿|方向键左,右或数字键4,6为移动人物|数字键1踢腿|数字键3为当飞镖数量不为0时使用飞镖攻击敌人。",
				font, 120);
		cursor = 0;
	}

	public static final void exitHelp() {
		message = null;
	}

	public static final void updateHelp() {
		// cursor cycles 0..2 here only to bob the scroll arrows.
		cursor++;
		if (cursor > 2)
			cursor = 0;
		// Scrolling uses the flags computed by the previous drawHelp, so the text moves only while
		// more of it lies in that direction.
		if (pressedAction == ACTION_UP) {
			if (canScrollUp)
				scrollY += 13;
		} else if (pressedAction == ACTION_DOWN) {
			if (canScrollDown)
				scrollY -= 13;
		} else if (pressedAction == ACTION_SELECT || pressedAction == ACTION_FIRE || pressedAction == ACTION_BACK) {
			setNextScreen((byte) 1);
		}
	}

	public static final void drawHelp(Graphics g) {
		g.setClip(0, 0, 128, 128);
		g.setColor(0);
		g.fillRect(0, 0, 128, 128);
		g.setColor(16777215);
		g.setFont(font);
		g.drawString("游戏帮助", 64, 2, 17);
		// Text starts at y 25 plus scrollY and is drawn only between 21 and 105; if the returned
		// bottom reaches 118, lines remain below. Example: one Down step gives scrollY -13, the
		// first line moves to y 12 and hides, and the up arrow appears.
		int bottom = drawWrappedText(g, message, 4, 21 + 4 + scrollY, 21, 128 - 10, 13);
		if (bottom >= 128 - 10)
			canScrollDown = true;
		else
			canScrollDown = false;
		if (scrollY < 0)
			canScrollUp = true;
		else
			canScrollUp = false;
		if (canScrollUp) {
			g.setColor(16711680);
			drawArrow(g, 64, 16 - cursor, 0, 16777215, 16711935);
		}
		if (canScrollDown) {
			g.setColor(16711680);
			drawArrow(g, 64, 123 + cursor, 1, 16777215, 16711935);
		}
	}

	public static final void enterSoundSettings() {
		// blink holds the pending choice; it is copied into soundOn and saved only on select, so
		// back leaves the setting unchanged.
		blink = soundOn;
		tick = 0;
	}

	public static final void updateSoundSettings() {
		tick++;
		if (pressedAction == ACTION_UP || pressedAction == ACTION_DOWN) {
		} else if (pressedAction == ACTION_LEFT) {
			blink = !blink;
		} else if (pressedAction == ACTION_RIGHT) {
			blink = !blink;
		} else if (pressedAction == ACTION_SELECT || pressedAction == ACTION_FIRE) {
			soundOn = blink;
			saveSettings();
			setNextScreen((byte) 1);
		} else if (pressedAction == ACTION_BACK) {
			setNextScreen((byte) 1);
		}
	}

	public static final void drawSoundSettings(Graphics g) {
		g.setClip(0, 0, 128, 128);
		g.setColor(0);
		g.fillRect(0, 0, 128, 128);
		g.setColor(16777215);
		g.setFont(font);
		g.drawString("游戏设置", 64, 10, 17);
		String label = "声音 : ";
		if (blink) {
			label += "开";
		} else {
			label += "关";
		}
		g.drawString(label, 64, 64, 17);
		drawArrow(g, 28 - (tick & 3), 64 + (font.getHeight() >> 1), 2, 16777215, 16711935);
		drawArrow(g, 99 + (tick & 3), 64 + (font.getHeight() >> 1), 3, 16777215, 16711935);
	}

	public static final void enterAbout() {
		scrollY = 0;
		message = wrapText(
				"示例无线代理发行||发行商网站:|http://www.publisher.example||示例客服电话:|010-00000000||示例客服EMAIL:|support@publisher.example||开发商:|Example Studio",
				font, 120);
		cursor = 0;
	}

	public static final void exitAbout() {
		message = null;
	}

	public static final void updateAbout() {
		cursor++;
		if (cursor > 2)
			cursor = 0;
		if (pressedAction == ACTION_UP) {
			if (canScrollUp)
				scrollY += 13;
		} else if (pressedAction == ACTION_DOWN) {
			if (canScrollDown)
				scrollY -= 13;
		} else if (pressedAction == ACTION_SELECT || pressedAction == ACTION_FIRE || pressedAction == ACTION_BACK)
			setNextScreen((byte) 1);
	}

	public static final void drawAbout(Graphics g) {
		g.setClip(0, 0, 128, 128);
		g.setColor(0);
		g.fillRect(0, 0, 128, 128);
		g.setColor(16777215);
		g.setFont(font);
		g.drawString("关于", 64, 2, 17);
		int bottom = drawWrappedText(g, message, 4, 21 + 4 + scrollY, 21, 128 - 10, 13);
		if (bottom >= 128 - 10)
			canScrollDown = true;
		else
			canScrollDown = false;
		if (scrollY < 0)
			canScrollUp = true;
		else
			canScrollUp = false;
		if (canScrollUp) {
			g.setColor(16711680);
			drawArrow(g, 64, 16 - cursor, 0, 16777215, 16711935);
		}
		if (canScrollDown) {
			g.setColor(16711680);
			drawArrow(g, 64, 123 + cursor, 1, 16777215, 16711935);
		}
	}

	public static final void enterStory() {
		// A cleared stage raises the stage by one and saves it as nextStage; a replay after game
		// over leaves the flag false and shows the same stage again.
		if (stageCleared) {
			stage++;
			nextStage = stage;
			stageCleared = false;
			saveSettings();
		}
		// Text is wrapped to 110 pixels to fit inside the story panel.
		if (stage == 1) {
			message = wrapText(
					"关卡1：赤影村||京伯已经发现了我们的秘密忍者部落:赤影村，并且派出他的精英卫队来摧毁村庄。打败他们，解救赤影村。记住！竹竿可以攀爬，绳索可以悬挂。",
					font, 110);
		} else if (stage == 2) {
			message = wrapText("关卡2：乡村旅店||京伯的爪牙们正在赤影村的旅店里恣意横行。你必须将他们统统赶出去。记住！一个也不能漏下。", font,
					110);
		} else if (stage == 3) {
			message = wrapText(
					"关卡3：吉高窟||这是一个充满邪恶的地方，叫做吉高窟。这里是非常危险的，许多进去的人再也没有回到我们的现实世界。当你面对吉高窟的炙热考验的时候，用你在训练中学到的最好的方法去打败挡在你路上的恶魔。",
					font, 110);
		} else if (stage == 4) {
			message = wrapText(
					"关卡4：冰封谷||祝贺你，你把之前的敌人都清除了！但是最后还有一项关键的挑战。这里是京伯的老巢:冰封谷，极度深寒。找到京伯，揭穿他可怕的阴谋，你会发现一个出人意料的秘密。千万要小心，这里可是到处布满了致命的冰刃！",
					font, 110);
		}
		cursor = 0;
		scrollY = 0;
		// The story backdrop always uses the stage 1 background image.
		byte[] backdrop = ResourceArchive.readEntry("map1bg.png");
		backgroundImage = Image.createImage(backdrop, 0, backdrop.length);
		byte[] intro = ResourceArchive.readEntry("intro.png");
		introImage = Image.createImage(intro, 0, intro.length);
	}

	public static final void exitStory() {
		message = null;
		backgroundImage = null;
	}

	/**
	 * Select or fire moves to loading and back returns to the title, after scrolling in 13-pixel
	 * steps as on the help screen.
	 */
	public static final void updateStory() {
		cursor++;
		if (cursor > 2)
			cursor = 0;
		if (pressedAction == ACTION_UP) {
			if (canScrollUp)
				scrollY += 13;
		} else if (pressedAction == ACTION_DOWN) {
			if (canScrollDown)
				scrollY -= 13;
		} else if (pressedAction == ACTION_SELECT || pressedAction == ACTION_FIRE)
			setNextScreen((byte) 8);
		else if (pressedAction == ACTION_BACK)
			setNextScreen((byte) 1);
	}

	public static final void drawStory(Graphics g) {
		g.setClip(0, 0, 128, 128);
		g.setColor(0, 110, 210);
		g.fillRect(0, 0, 128, 48);
		g.setColor(110, 210, 255);
		g.fillRect(0, 48, 128, 48 + 32);
		int i = 0;
		for (i = 0; i < 8; i++) {
			g.setClip(i << 4, 48, 16, 24);
			g.drawImage(backgroundImage, i << 4, 48, 20);
		}
		g.setClip(0, 5, 48, 7);
		g.drawImage(backgroundImage, -16, 5, 20);
		g.setClip(90, 20, 48, 7);
		g.drawImage(backgroundImage, 74, 20, 20);
		g.setClip(20, 35, 48, 7);
		g.drawImage(backgroundImage, 4, 35, 20);
		g.setClip(80, 50, 48, 7);
		g.drawImage(backgroundImage, 64, 50, 20);
		g.setClip(0, 0, 57, 16);
		g.drawImage(introImage, 0, 0, 20);
		g.setClip(73, 0, 55, 16);
		g.drawImage(introImage, 16, 0, 20);
		for (i = 57; i < 73; i += 10) {
			g.setClip(i, 2, 10, 4);
			g.drawImage(introImage, i - 49, 0, 20);
		}
		for (i = 57; i < 73; i += 10) {
			g.setClip(i, 9, 10, 4);
			g.drawImage(introImage, i - 49, 7, 20);
		}
		g.setClip(8, 30, 113, 6);
		g.drawImage(introImage, 8, 14, 20);
		g.setClip(42, 16, 4, 16);
		g.drawImage(introImage, -69, 16, 20);
		g.setClip(82, 16, 4, 16);
		g.drawImage(introImage, -29, 16, 20);
		g.setClip(7, 113, 123 - 8, 11);
		g.drawImage(introImage, 7, 91, 20);
		g.setClip(0, 0, 128, 128);
		g.setColor(255, 255, 204);
		g.fillRect(7, 36, 128 - 13, 77);
		g.setColor(0);
		g.drawRect(7, 36, 128 - 14, 77);
		g.setClip(0, 0, 128, 128);
		g.setColor(0);
		g.setFont(font);
		// Text starts at y 40 plus scrollY inside the panel and is drawn only between 40 and 100.
		int bottom = drawWrappedText(g, message, 11, 36 + 4 + scrollY, 40, 128 - 15, 13);
		if (bottom >= 128 - 15)
			canScrollDown = true;
		else
			canScrollDown = false;
		if (scrollY < 0)
			canScrollUp = true;
		else
			canScrollUp = false;
		if (canScrollUp) {
			g.setColor(16711680);
			drawArrow(g, 64, 32 - cursor, 0, 16711680, 16777215);
		}
		if (canScrollDown) {
			g.setColor(16711680);
			drawArrow(g, 64, 118 + cursor, 1, 16711680, 16777215);
		}
	}

	public static final void enterLoading() {
		cursor = 0;
		blink = false;
		tick = 0;
	}

	public static final void updateLoading() {
		tick++;
		// Loading is spread over frames so the loading text can show: the map at tick 5, images
		// and sprites at tick 10, play at tick 20.
		if (tick == 5) {
			// Stages 2 and 3 use each other's map files
			if (stage == 2)
				loadMap(3);
			else if (stage == 3)
				loadMap(2);
			else
				loadMap(stage);
			// Places the player at a fixed start position in map pixels for every stage.
			player.reset(30, 150);
			return;
		}
		if (tick == 10) {
			try {
				if (stage == 1) {
					byte[] tiles = ResourceArchive.readEntry("map1.png");
					tileImage = Image.createImage(tiles, 0, tiles.length);
					byte[] backdrop = ResourceArchive.readEntry("map1bg.png");
					backgroundImage = Image.createImage(backdrop, 0, backdrop.length);
					byte[] enemy = ResourceArchive.readEntry("e01.png");
					enemyImage = Image.createImage(enemy, 0, enemy.length);
				} else if (stage == 3) {
					byte[] tiles = ResourceArchive.readEntry("map2.png");
					tileImage = Image.createImage(tiles, 0, tiles.length);
					byte[] backdrop = ResourceArchive.readEntry("map2bg.png");
					backgroundImage = Image.createImage(backdrop, 0, backdrop.length);
					byte[] enemy = ResourceArchive.readEntry("e02.png");
					enemyImage = Image.createImage(enemy, 0, enemy.length);
				} else if (stage == 2) {
					byte[] tiles = ResourceArchive.readEntry("map3.png");
					tileImage = Image.createImage(tiles, 0, tiles.length);
					byte[] backdrop = ResourceArchive.readEntry("map3bg.png");
					backgroundImage = Image.createImage(backdrop, 0, backdrop.length);
					byte[] enemy = ResourceArchive.readEntry("e01.png");
					enemyImage = Image.createImage(enemy, 0, enemy.length);
				} else if (stage == 4) {
					byte[] tiles = ResourceArchive.readEntry("map4.png");
					tileImage = Image.createImage(tiles, 0, tiles.length);
					byte[] backdrop = ResourceArchive.readEntry("map4bg.png");
					backgroundImage = Image.createImage(backdrop, 0, backdrop.length);
					byte[] enemy = ResourceArchive.readEntry("e02.png");
					enemyImage = Image.createImage(enemy, 0, enemy.length);
					initParticles();
				}
				byte[] element = ResourceArchive.readEntry("element.png");
				elementImage = Image.createImage(element, 0, element.length);
				byte[] panel = ResourceArchive.readEntry("panel.png");
				panelImage = Image.createImage(panel, 0, panel.length);
				byte[] blood = ResourceArchive.readEntry("blood.png");
				bloodImage = Image.createImage(blood, 0, blood.length);
				byte[] head = ResourceArchive.readEntry("smallhead.png");
				headImage = Image.createImage(head, 0, head.length);
				byte[] number = ResourceArchive.readEntry("num.png");
				numberImage = Image.createImage(number, 0, number.length);
				byte[] boom = ResourceArchive.readEntry("boom.png");
				boomImage = Image.createImage(boom, 0, boom.length);
				// These two are loaded only when missing; exitGame clears them, so every new stage
				// loads them again.
				if (playerImage == null) {
					byte[] playerData = ResourceArchive.readEntry("player.png");
					playerImage = Image.createImage(playerData, 0, playerData.length);
				}
				if (introImage == null) {
					byte[] intro = ResourceArchive.readEntry("intro.png");
					introImage = Image.createImage(intro, 0, intro.length);
				}
				// Sprites are placed only after all images load; spawning also clears the panel's
				// struck enemy.
				spawnEntities();
				hitIndex = -1;
				return;
			} catch (Exception exception) {
				// An error here skips the rest of the loading for this tick, yet the play screen
				// still follows at tick 20.
				return;
			}
		}
		if (tick == 20)
			setNextScreen((byte) 6);
	}

	/**
	 * Positions are in map pixels; the last argument is the sprite's type. Stage 1 leaves enemy
	 * slot 0 out and stage 2 slots 6 to 9.
	 */
	public static final void spawnEntities() {
		if (stage == 1) {
			enemies[1].spawn(528, 48, (byte) 0);
			enemies[2].spawn(560, 176, (byte) 0);
			enemies[3].spawn(880, 80, (byte) 0);
			enemies[4].spawn(1104, 128, (byte) 0);
			enemies[5].spawn(1328, 112, (byte) 0);
			enemies[6].spawn(1280, 176, (byte) 0);
			enemies[7].spawn(1536, 32, (byte) 0);
			enemies[8].spawn(1616, 176, (byte) 0);
			enemies[9].spawn(1808, 128, (byte) 0);
			projectiles[1].spawn(1456, 16, (byte) 3);
			projectiles[2].spawn(464, 32, (byte) 4);
			return;
		}
		if (stage == 2) {
			enemies[0].spawn(464, 176, (byte) 0);
			enemies[1].spawn(80, 48, (byte) 0);
			enemies[2].spawn(736, 176, (byte) 0);
			enemies[3].spawn(1264, 176, (byte) 0);
			enemies[4].spawn(1696, 176, (byte) 0);
			enemies[5].spawn(1360, 48, (byte) 0);
			projectiles[1].spawn(752, 32, (byte) 4);
			projectiles[2].spawn(1376, 32, (byte) 3);
			return;
		}
		if (stage == 3) {
			enemies[0].spawn(256, 176, (byte) 1);
			enemies[1].spawn(272, 112, (byte) 1);
			enemies[2].spawn(848, 176, (byte) 1);
			enemies[3].spawn(928, 112, (byte) 1);
			enemies[4].spawn(1792, 48, (byte) 1);
			enemies[5].spawn(1408, 176, (byte) 1);
			enemies[6].spawn(1104, 176, (byte) 1);
			enemies[7].spawn(48, 64, (byte) 1);
			enemies[8].spawn(464, 176, (byte) 1);
			enemies[9].spawn(1168, 48, (byte) 1);
			projectiles[1].spawn(1024, 160, (byte) 3);
			projectiles[2].spawn(1328, 32, (byte) 4);
			return;
		}
		if (stage == 4) {
			// Slot 0 on stage 4 gets type 5, and updateGame ends the game with the ending screen
			// once this slot is inactive.
			enemies[0].spawn(1744, 176, (byte) 5);
			enemies[1].spawn(656, 112, (byte) 1);
			enemies[2].spawn(784, 176, (byte) 1);
			enemies[3].spawn(1040, 176, (byte) 1);
			enemies[4].spawn(1408, 176, (byte) 1);
			enemies[5].spawn(1440, 112, (byte) 1);
			enemies[6].spawn(1056, 112, (byte) 1);
			enemies[7].spawn(1024, 48, (byte) 1);
			enemies[8].spawn(1280, 48, (byte) 1);
			enemies[9].spawn(368, 48, (byte) 1);
			projectiles[1].spawn(848, 160, (byte) 3);
			projectiles[2].spawn(448, 32, (byte) 4);
		}
	}

	public static final void drawLoading(Graphics g) {
		int i = 0;
		// The text colour switches every third paint, counted down in cursor.
		cursor--;
		if (cursor <= 0) {
			cursor = 3;
			blink = !blink;
		}
		g.setClip(0, 0, 128, 128);
		g.setColor(0);
		g.fillRect(0, 0, 128, 128);
		g.setColor(blink ? 16777215 : 16711680);
		i = (128 - font.stringWidth("读取资源,请稍候")) / 2;
		g.setFont(font);
		g.drawString("读取资源,请稍候", i, 64, 20);
	}

	public static final void enterIntro() {
		subState = 0;
		cursor = 0;
		tick = 0;
		comboIndex = 0;
		blink = false;
		// Music is loaded each time play starts, but starts playing only when sound is on.
		playMusic("intro.ott");
		if (soundOn)
			setMusicOn(true);
	}

	/**
	 * Frees all stage resources, including the sound, and saves progress so a later "continue"
	 * resumes at nextStage.
	 */
	public static final void exitGame() {
		for (int i = 0; i < enemies.length; i++)
			enemies[i].inactive = true;
		projectiles[0].inactive = true;
		projectiles[1].inactive = true;
		projectiles[2].inactive = true;
		tileImage = null;
		backgroundImage = null;
		enemyImage = null;
		playerImage = null;
		elementImage = null;

		panelImage = null;
		bloodImage = null;
		headImage = null;
		numberImage = null;
		boomImage = null;
		introImage = null;
		releaseAll();
		saveSettings();
	}

	public static final void updateGame() {
		// Play: each pollKeys call in this frame returns the same snapshot; up beats down and left
		// beats right.
		if (subState == 0) {
			if ((pollKeys() & 1) != 0)
				player.climbUp();
			else if ((pollKeys() & 2) != 0)
				player.climbDown();
			if ((pollKeys() & 4) != 0)
				player.startLeft();
			else if ((pollKeys() & 8) != 0)
				player.startRight();
			// Key 3 throws only while player.state is 1, slot 0 is free and shurikens remain; one
			// shuriken is spent per throw.
			if ((pollKeys() & 16) != 0)
				player.punch();
			else if (pressedKey == KEY_NUM1)
				player.kick();
			else if (pressedKey == KEY_NUM3 && player.state == 1 && projectiles[0].inactive
					&& player.shurikens > 0) {
				player.shurikens--;
				projectiles[0].spawn(player.x, player.getTop(), (byte) 2);
				projectiles[0].facing = player.facing;
				player.lowKick();
			}
			// Order matters: input, player, shots, enemies, hits, then camera, so hits use this
			// frame's positions and the camera follows the clamped player.
			player.update();
			for (int i = 0; i < 3; i++) {
				if (!projectiles[i].inactive)
					projectiles[i].update(cameraX, cameraY);
			}

			for (int i = 0; i < 10; i++) {
				if (!enemies[i].inactive)
					enemies[i].update(player.x, player.y);
			}
			checkCollisions();
			clampCamera();
			// Both tests may set the next screen in the same frame; the later call wins.
			if (player.inactive)
				setNextScreen((byte) 10);
			if (stage == 4 && enemies[0].inactive)
				setNextScreen((byte) 7);
			// Select opens the pause menu, and blink with comboIndex drives its opening animation.
			if (pressedAction == ACTION_SELECT) {
				subState = 1;
				comboIndex = 0;
				blink = true;
			}
			// respawnDelay counts down from 20 and resets when it goes below zero; clampCamera
			// sets it back to 20 on each frame the player stands at the right edge.
			if (respawning) {
				respawnDelay--;
				if (respawnDelay < 0) {
					respawnDelay = 20;
					respawning = false;
				}
			}
		} else {
			// Pause menu: comboIndex counts up to 5 frames, after which the opening animation ends
			// and the full menu is drawn.
			comboIndex++;
			if (comboIndex >= 5) {
				comboIndex = 5;
				blink = false;
			}
			if (pressedAction == ACTION_UP) {
				cursor--;
				if (cursor < 0)
					cursor = 2;
			} else if (pressedAction == ACTION_DOWN) {
				cursor++;
				if (cursor > 2)
					cursor = 0;
			} else if (pressedAction == ACTION_SELECT || pressedAction == ACTION_FIRE) {
				// Item 0 resumes, item 1 toggles sound, item 2 quits to the title; resuming clears
				// input so the key that closed the menu does not act in play.
				if (cursor == 0) {
					subState = 0;
					blink = false;
					comboIndex = 0;
					resetInput();
				} else if (cursor == 1) {
					soundOn = !soundOn;
					if (soundOn)
						resumeMusic();
					else
						pauseMusic();
				} else if (cursor == 2)
					setNextScreen((byte) 1);
			} else if (pressedAction == ACTION_BACK) {
				subState = 0;
				blink = false;
				comboIndex = 0;
				resetInput();
			}
		}
	}

	/**
	 * Tests each active enemy against the player's and enemies' attack states, then the thrown
	 * shuriken against enemies, then the two pickups against the player. An enemy or player
	 * already in mode 40 takes no damage; health that falls to 0 or below is set to 0 with state
	 * 43, otherwise state 41 or 42.
	 */
	public static final void checkCollisions() {
		for (int i = 0; i < 10; i++) {
			int dx = player.x - enemies[i].x;
			if (dx < 0)
				dx = -dx;
			if (!enemies[i].inactive) {
				// Melee counts only within 23 pixels across and 17 up or down; each attack state
				// then has its own horizontal reach.
				if (dx < 23) {
					int rangeY = 17;
					int dy = player.y - enemies[i].y;
					if (dy < 0)
						dy = -dy;
					if (dy < rangeY) {
						// Player state 3 always damages, 10 points within 20 pixels, and turns the
						// enemy to face opposite the player's facing.
						if (player.state == 3) {
							int range = 20;
							if (dx < range) {
								hitIndex = i;
								enemies[i].facing = player.facing == 0 ? 1 : 0;
								if (enemies[i].mode != 40) {
									int damage = 10;
									enemies[i].health -= damage;
									if (enemies[i].health <= 0) {
										enemies[i].health = 0;
										enemies[i].setMode(40);
										enemies[i].setState(43);
									} else {
										enemies[i].setMode(40);
										enemies[i].setState(41);
									}
									enemies[i].leftFacing = true;
								}
							}
						} else if (player.state == 4) {
							int range = 18;
							if (dx < range) {
								hitIndex = i;
								enemies[i].facing = player.facing == 0 ? 1 : 0;
								// randomRange gives 0..99, so 95 times in 100 an enemy in state 1
								// is only put into state 5, and the 20-point hit lands the other 5
								// times.
								if (randomRange(0, 100) < 95) {
									if (enemies[i].state == 1)
										enemies[i].setState(5);
								} else if (enemies[i].mode != 40) {
									int damage = 20;
									enemies[i].health -= damage;
									if (enemies[i].health <= 0) {
										enemies[i].health = 0;
										enemies[i].setMode(40);
										enemies[i].setState(43);
									} else {
										enemies[i].setMode(40);
										enemies[i].setState(42);
									}
									enemies[i].leftFacing = true;
								}
							}
						} else if (player.state == 5) {
							int range = 23;
							if (dx < range) {
								hitIndex = i;
								enemies[i].facing = player.facing == 0 ? 1 : 0;
								// Likewise 95 times in 100 an enemy in state 1 goes to mode 30,
								// state 31; only the rare case deals 10 damage.
								if (randomRange(0, 100) < 95) {
									if (enemies[i].state == 1) {
										enemies[i].setMode(30);
										enemies[i].setState(31);
									}
								} else if (enemies[i].mode != 40) {
									int damage = 10;
									enemies[i].health -= damage;
									if (enemies[i].health <= 0) {
										enemies[i].health = 0;
										enemies[i].setMode(40);
										enemies[i].setState(43);
									} else {
										enemies[i].setMode(40);
										enemies[i].setState(42);
									}
									enemies[i].leftFacing = false;
								}
							}
						} else if (player.state == 8) {
							// State 8 has no extra reach test: any enemy in the 23x17 box takes 40
							// damage.
							hitIndex = i;
							enemies[i].facing = player.x > enemies[i].x ? 1 : 0;
							if (enemies[i].mode != 40) {
								int damage = 40;
								enemies[i].health -= damage;
								if (enemies[i].health <= 0) {
									enemies[i].health = 0;
									enemies[i].setMode(40);
									enemies[i].setState(43);
								} else {
									enemies[i].setMode(40);
									enemies[i].setState(42);
								}
								enemies[i].leftFacing = true;
							}
						}
						// Enemy states 3 and 4 hurit the player for 10 and 20 points within 21 and
						// 19 pixels.
						if (enemies[i].state == 3) {
							int range = 21;
							if (dx < range) {
								player.facing = enemies[i].facing == 0 ? 1 : 0;
								if (player.mode != 40) {
									player.health -= 10;
									if (player.health <= 0) {
										player.health = 0;
										player.setMode(40);
										player.setState(43);
									} else {
										player.setMode(40);
										player.setState(41);
									}
								}
							}
						} else if (enemies[i].state == 4) {
							int range = 19;
							if (dx < range) {
								player.facing = enemies[i].facing == 0 ? 1 : 0;
								if (player.mode != 40) {
									player.health -= 20;
									if (player.health <= 0) {
										player.health = 0;
										player.setMode(40);
										player.setState(43);
									} else {
										player.setMode(40);
										player.setState(42);
									}
								}
							}
						}
						// Within 10 pixels the player is moved by player.move, with the second
						// argument chosen by which side of the enemy the player is on.
						if (dx < 10) {
							if (player.x < enemies[i].x)
								player.move(3, 0);
							else
								player.move(3, 1);
						}
					}
				}
				// The shuriken hits within 5 pixels across and 17 of the enemy's base y, even when
				// the player is far away.
				if (!projectiles[0].inactive) {
					int shotDx = projectiles[0].x - enemies[i].x;
					if (shotDx < 0)
						shotDx = -shotDx;
					int shotDy = projectiles[0].y - enemies[i].getBaseY();
					if (shotDy < 0)
						shotDy = -shotDy;
					if (shotDx < 5 && shotDy < 17) {
						hitIndex = i;
						enemies[i].facing = projectiles[0].facing == 0 ? 1 : 0;
						if (enemies[i].mode != 40) {
							int damage = 20;
							enemies[i].health -= damage;
							if (enemies[i].health <= 0) {
								enemies[i].health = 0;
								enemies[i].setMode(40);
								enemies[i].setState(43);
							} else {
								enemies[i].setMode(40);
								enemies[i].setState(42);
							}
							enemies[i].leftFacing = true;
							// The shuriken is used up only when it damages; an enemy already in
							// mode 40 lets it pass.
							projectiles[0].inactive = true;
						}
					}
				}
			}
		}
		// Pickups are taken within 5 pixels across and 17 of the player's top: action 3 adds 50
		// health, capped at 110; action 4 adds 10 shurikens.
		for (int i = 1; i < 3; i++) {
			int dx = player.x - projectiles[i].x;
			if (dx < 0)
				dx = -dx;
			if (!projectiles[i].inactive && dx < 5) {
				int rangeY = 17;
				int dy = player.getTop() - projectiles[i].y;
				if (dy < 0)
					dy = -dy;
				if (dy < rangeY) {
					if (projectiles[i].action == 3) {
						player.health += 50;
						if (player.health > 110)
							player.health = 110;
					} else if (projectiles[i].action == 4)
						player.shurikens += 10;
					projectiles[i].inactive = true;
				}
			}
		}
	}

	public static final void drawGame(Graphics g) {
		int i = 0;
		// The world is drawn in play and during the pause menu's opening, shifted 32 pixels down
		// below the panel, in a 128x96 view.
		if (subState == 0 || blink) {
			g.translate(0, 32);
			drawSky(g);
			drawParallax(g);
			drawTiles(g);
			player.draw(g, cameraX, cameraY);
			for (int shot = 0; shot < 3; shot++) {
				if (!projectiles[shot].inactive)
					projectiles[shot].draw(g, cameraX, cameraY);
			}
			for (int enemy = 0; enemy < 10; enemy++) {
				if (!enemies[enemy].inactive)
					enemies[enemy].draw(g, cameraX, cameraY);
			}
			if (stage == 4) {
				i = 0;
				g.setClip(0, 0, 128, 96);
				g.setColor(255, 255, 255);
				// Wind changes at random intervals: windTimer becomes 121..279 frames and
				// windSpeed -9..9, since the int remainder of a negative value is negative.
				if (windTimer > 1)
					windTimer--;
				else {
					windTimer = 200 + random.nextInt() % 100 * 80 / 100;
					windSpeed = 0 + random.nextInt() % 100 * 10 / 100;
				}
				for (int flake = 0; flake < 30; flake++) {
					// One random int supplies a decimal digit to each of nine flakes in turn; a
					// digit above 8 raises a flake's drift and one below 2 (including negatives)
					// lowers it.
					if (flake % 9 == 0)
						i = random.nextInt();
					// Flakes falling past the bottom restart at the top, and those leaving one
					// side reappear on the other.
					particleY[flake] += particleSpeed[flake];
					if (particleY[flake] > 96)
						particleY[flake] = 0;
					particleX[flake] += particleDrift[flake] + windSpeed;
					if (particleX[flake] > 128)
						particleX[flake] = 0;
					if (particleX[flake] < 0)
						particleX[flake] += 128;
					int digit = i % 10;
					i /= 10;
					if (digit > 8)
						particleDrift[flake]++;
					if (digit < 2)
						particleDrift[flake]--;
					// Drift is kept at 0..5, values above 5 dropping back to 4.
					if (particleDrift[flake] < 0)
						particleDrift[flake] = 0;
					if (particleDrift[flake] > 5)
						particleDrift[flake] = 4;
					g.drawRect(particleX[flake], particleY[flake] + windSpeed, particleSize[flake],
							particleSize[flake]);
				}
			}
			// The panel is drawn after undoing the shift, over the top 32 pixels.
			g.translate(0, -32);
			g.setClip(0, 0, 128, 128);
			g.setColor(16777215);
			g.fillRect(0, 0, 128, 32);
			g.drawImage(panelImage, 0, 0, 20);
			g.setColor(255, 255, 153);
			// Bar width is health / 2, so full health of 110 gives 55 pixels and 60 gives 30.
			g.setClip(48, 8, player.health >> 1, 5);
			g.drawImage(bloodImage, 48, 8, 20);
			if (hitIndex != -1 && !enemies[hitIndex].inactive) {
				g.setClip(48, 19, enemies[hitIndex].health >> 1, 5);
				g.drawImage(bloodImage, 48, 19, 20);
				g.setClip(104, 7, 17, 18);
				// The head image holds two 17-pixel frames, chosen by whether the enemy's action
				// is 0.
				g.drawImage(headImage, 104 - (enemies[hitIndex].action == 0 ? 0 : 17), 7, 20);
			}
			g.setClip(35, 10, 4, 5);
			// Two digits from a strip of 4-pixel-wide numerals; 23 shurikens shift the strip 8
			// pixels for the 2 and 12 for the 3.
			g.drawImage(numberImage, 35 - (player.shurikens / 10 << 2), 10, 20);
			g.setClip(40, 10, 4, 5);
			g.drawImage(numberImage, 40 - (player.shurikens % 10 << 2), 10, 20);
			g.setColor(65280);
			g.setClip(0, 0, 128, 128);
			g.fillRect(9, 24, player.hitCount, 3);
		}
		// While opening, comboIndex (0..4) sets how many 17-pixel bands of the menu box are drawn.
		if (blink) {
			if (comboIndex == 0) {
				g.setClip(8, 14, 128 - 17, 16);
				g.drawImage(introImage, 8, 14, 20);
			} else if (comboIndex == 1) {
				g.setClip(8, 14, 128 - 17, 16);
				g.drawImage(introImage, 8, 14, 20);
				g.setColor(255, 153, 0);
				g.setClip(0, 0, 128, 128);
				g.fillRect(8, 30, 128 - 17, 17);
			} else if (comboIndex == 2) {
				g.setClip(8, 14, 128 - 17, 16);
				g.drawImage(introImage, 8, 14, 20);
				g.setColor(255, 153, 0);
				g.setClip(0, 0, 128, 128);
				g.fillRect(8, 30, 128 - 17, 17);
				g.fillRect(8, 30 + 17, 128 - 17, 17);
			} else if (comboIndex == 3) {
				g.setClip(8, 14, 128 - 17, 16);
				g.drawImage(introImage, 8, 14, 20);
				g.setColor(255, 153, 0);
				g.setClip(0, 0, 128, 128);
				g.fillRect(8, 30, 128 - 17, 17);
				g.fillRect(8, 30 + 17, 128 - 17, 17);
				g.fillRect(8, 30 + 17 + 17, 128 - 17, 17);
			} else if (comboIndex == 4) {
				g.setClip(8, 14, 128 - 17, 16);
				g.drawImage(introImage, 8, 14, 20);
				g.setColor(255, 153, 0);
				g.setClip(0, 0, 128, 128);
				g.fillRect(8, 30, 128 - 17, 17);
				g.fillRect(8, 30 + 17, 128 - 17, 17);
				g.fillRect(8, 30 + 17 + 17, 128 - 17, 17);
				g.fillRect(8, 30 + 17 + 17 + 17, 128 - 17, 17);
			}
		} else if (subState == 1) {
			// Full menu: tick cycles 0..2 on each paint to bob the arrow next to the item at
			// cursor.
			tick++;
			if (tick > 2)
				tick = 0;
			g.setClip(8, 14, 128 - 17, 16);
			g.drawImage(introImage, 8, 14, 20);
			g.setColor(255, 153, 0);
			g.setClip(0, 0, 128, 128);
			g.fillRect(8, 30, 128 - 17, 17);
			g.fillRect(8, 30 + 17, 128 - 17, 17);
			g.fillRect(8, 30 + 17 + 17, 128 - 17, 17);
			g.fillRect(8, 30 + 17 + 17 + 17, 128 - 17, 17);
			g.setClip(6, 98, 128 - 13, 11);
			g.drawImage(introImage, 6, 76, 20);
			g.setFont(font);
			g.setClip(0, 0, 128, 128);
			// Items sit 20 pixels apart from y 36; item 1 gets the current sound state appended.
			for (int item = 0; item < MenuStrings.menuStrings.length; item++) {
				String string = MenuStrings.menuStrings[item];
				if (item == 1) {
					string += soundOn ? "开" : "关";
				}
				drawOutlinedText(g, string, 64, 36 + item * 20, 17, 16777215, 16711680);
			}
			drawArrow(g, 24 + tick, 36 + 5 + (cursor * 20), 3, 16777215, 16711935);
		}
	}

	/**
	 * Spreads the 30 snowflakes with remainders that may be negative: x in -126..126, y in
	 * -95..95, speed 1..11, drift -1..7 and size -1..1. drawGame wraps x and limits drift as the
	 * flakes move.
	 */
	public static final void initParticles() {
		for (int i = 0; i < 30; i++) {
			particleX[i] = random.nextInt() % 100 * 128 / 100;
			particleY[i] = random.nextInt() % 100 * 96 / 100;
			particleSpeed[i] = (byte) (6 + random.nextInt() % 100 * 6 / 100);
			particleDrift[i] = (byte) (3 + random.nextInt() % 100 * 5 / 100);
			particleSize[i] = (byte) (0 + random.nextInt() % 2);
		}
	}

	/**
	 * Draws the two sky bands and a row of 16-pixel background pieces; stage 2 has no case here.
	 */
	public static final void drawSky(Graphics g) {
		if (stage == 1) {
			g.setColor(0, 110, 210);
			g.fillRect(0, 0, 128, 48);
			g.setColor(110, 210, 255);
			g.fillRect(0, 48, 128, 48);
			int i = 0;
			for (i = 0; i < 8; i++) {
				g.setClip(i << 4, 48, 16, 24);
				g.drawImage(backgroundImage, i << 4, 48, 20);
			}
			g.setClip(0, 5, 48, 7);
			g.drawImage(backgroundImage, -16, 5, 20);
			g.setClip(90, 20, 48, 7);
			g.drawImage(backgroundImage, 74, 20, 20);
			g.setClip(20, 35, 48, 7);
			g.drawImage(backgroundImage, 4, 35, 20);
			g.setClip(80, 50, 48, 7);
			g.drawImage(backgroundImage, 64, 50, 20);
		} else if (stage == 3) {
			g.setColor(255, 50, 19);
			g.fillRect(0, 0, 128, 48);
			g.setColor(255, 184, 25);
			g.fillRect(0, 48, 128, 48);
			for (int i = 0; i < 8; i++) {
				g.setClip(i << 4, 48, 16, 24);
				g.drawImage(backgroundImage, i << 4, 48, 20);
			}
		} else if (stage == 4) {
			g.setColor(10, 28, 139);
			g.fillRect(0, 0, 128, 48);
			g.setColor(58, 85, 255);
			g.fillRect(0, 48, 128, 48);
			for (int i = 0; i < 8; i++) {
				g.setClip(i << 4, 48, 16, 24);
				g.drawImage(backgroundImage, i << 4, 48, 20);
			}
		}
	}

	/**
	 * The backdrop scrolls at half camera speed and repeats every 128 pixels. Example: cameraX 300
	 * gives 150, offset 22, and copies at -22 and 106 covering the view. The three branches do the
	 * same; drawBackdrop holds the per-stage art.
	 */
	public static final void drawParallax(Graphics g) {
		if (stage == 1) {
			int i = cameraX >> 1;
			int offset;
			if ((offset = i % 128) + 128 > 128) {
				drawBackdrop(g, -offset);
				drawBackdrop(g, 128 - offset);
			} else
				drawBackdrop(g, -offset);
		} else if (stage == 2) {
			int i = cameraX >> 1;
			int offset;
			if ((offset = i % 128) + 128 > 128) {
				drawBackdrop(g, -offset);
				drawBackdrop(g, 128 - offset);
			} else
				drawBackdrop(g, -offset);
		} else if (stage == 3 || stage == 4) {
			int i = cameraX >> 1;
			int offset;
			if ((offset = i % 128) + 128 > 128) {
				drawBackdrop(g, -offset);
				drawBackdrop(g, 128 - offset);
			} else
				drawBackdrop(g, -offset);
		}
	}

	/**
	 * Draws only the tiles the 128x96 view touches: cameraX 300 gives columns 18 to 26, the first
	 * drawn at screen x -12. The range is clamped to the map.
	 */
	private static void drawTiles(Graphics graphics) {
		int cX = cameraX;
		int cY = cameraY;
		int startCol = cX >> 4;
		int startRow = cY >> 4;
		int endCol = cX + 128 >> 4;
		int endRow = cY + 96 >> 4;
		int firstCol;
		if ((firstCol = startCol) < 0)
			firstCol = 0;
		int firstRow;
		if ((firstRow = startRow) < 0)
			firstRow = 0;
		int lastCol;
		if ((lastCol = endCol) > mapWidth - 1)
			lastCol = mapWidth - 1;
		int lastRow;
		if ((lastRow = endRow) > mapHeight - 1)
			lastRow = mapHeight - 1;
		int originX = firstCol << 4;
		int originY = firstRow << 4;
		int offsetX = originX - cX;
		int offsetY = originY - cY;
		int screenX = offsetX;
		int screenY = offsetY;
		int frame = 0;
		int imageX = 0;
		int imageY = 0;
		if (stage == 1) {
			int row = firstRow;
			while (row <= lastRow) {
				int x = firstCol;
				while (x <= lastCol) {
					// Values 0 and 1 are empty; value v draws frame v - 1 from a horizontal strip
					// of 16-pixel tiles by clipping one cell and shifting the strip left by 16
					// times the frame.
					if (TileMap.tileMap[row][x] > 1) {
						frame = TileMap.tileMap[row][x] - 1;
						imageX = screenX - (frame << 4);
						imageY = screenY - 0;
						graphics.setClip(screenX, screenY, 16, 16);
						graphics.drawImage(tileImage, imageX, imageY, 20);
					}
					screenX += 16;
					x++;
				}
				screenX = offsetX;
				screenY += 16;
				row++;
			}
		} else if (stage == 3) {
			// tick cycles 0..6 on each paint: the lava frames show +2 for ticks 0..2, +4 for ticks
			// 3..4, and their own image for ticks 5..6.
			tick++;
			if (tick > 6)
				tick = 0;
			int row = firstRow;
			while (row <= lastRow) {
				int col = firstCol;
				while (col <= lastCol) {
					if (TileMap.tileMap[row][col] > 1) {
						frame = TileMap.tileMap[row][col] - 1;
						// Animated lava tiles
						if (frame == 5 || frame == 6) {
							if (tick < 3)
								frame += 2;
							else if (tick < 5)
								frame += 4;
						}
						imageX = screenX - (frame << 4);
						imageY = screenY - 0;
						graphics.setClip(screenX, screenY, 16, 16);
						graphics.drawImage(tileImage, imageX, imageY, 20);
					}
					screenX += 16;
					col++;
				}
				screenX = offsetX;
				screenY += 16;
				row++;
			}
		} else if (stage == 2) {
			int row = firstRow;
			while (row <= lastRow) {
				int col = firstCol;
				while (col <= lastCol) {
					if (TileMap.tileMap[row][col] > 1) {
						frame = TileMap.tileMap[row][col] - 1;
						// On stage 2, frame 14 is drawn with the image of frame 4.
						if (frame == 14)
							frame = 4;
						imageX = screenX - (frame << 4);
						imageY = screenY - 0;
						graphics.setClip(screenX, screenY, 16, 16);
						graphics.drawImage(tileImage, imageX, imageY, 20);
					}
					screenX += 16;
					col++;
				}
				screenX = offsetX;
				screenY += 16;
				row++;
			}
		} else if (stage == 4) {
			int row = firstRow;
			while (row <= lastRow) {
				int col = firstCol;
				while (col <= lastCol) {
					if (TileMap.tileMap[row][col] > 1) {
						frame = TileMap.tileMap[row][col] - 1;
						imageX = screenX - (frame << 4);
						imageY = screenY - 0;
						graphics.setClip(screenX, screenY, 16, 16);
						graphics.drawImage(tileImage, imageX, imageY, 20);
					}
					screenX += 16;
					col++;
				}
				screenX = offsetX;
				screenY += 16;
				row++;
			}
		}
	}

	/**
	 * Draws one 128-pixel-wide copy of the stage backdrop starting at x i, built from clipped
	 * parts of backgroundImage.
	 */
	public static final void drawBackdrop(Graphics g, int i) {
		if (stage == 1) {
			int part = 0;
			g.setClip(i + part, 72, 128, 24);
			g.drawImage(backgroundImage, i + part - 16, 65, 20);
		} else if (stage == 2) {
			int part = 0;
			for (part = 0; part < 5; part++) {
				g.setClip(i + (part << 4), 0, 16, 128);
				g.drawImage(backgroundImage, i + (part << 4), 0, 20);
			}
			// The 16-pixel column at 80 shows image columns 16..31 rather than 80..95.
			g.setClip(i + 80, 0, 16, 128);
			g.drawImage(backgroundImage, i + 80 - 16, 0, 20);
			for (part = 0; part < 2; part++) {
				g.setClip(i + 96 + (part << 4), 0, 16, 176);
				g.drawImage(backgroundImage, i + 96 + (part << 4), 0, 20);
			}
		} else if (stage == 3 || stage == 4) {
			// Each upper part shows image columns 64..111 and each lower part columns 16..63, each
			// drawn twice side by side.
			g.setClip(i + 0, 0, 48, 30);
			g.drawImage(backgroundImage, i + 0 - 64, 0, 20);
			g.setClip(i + 48, 0, 48, 30);
			g.drawImage(backgroundImage, i + 48 - 64, 0, 20);
			g.setClip(i + 32, 66, 48, 30);
			g.drawImage(backgroundImage, i + 32 - 16, 66, 20);
			g.setClip(i + 80, 66, 48, 30);
			g.drawImage(backgroundImage, i + 80 - 16, 66, 20);
		}
	}

	public static final void enterGameOver() {
		byte[] gameOver;
		// The title starts 41 pixels above the screen and drops one pixel per frame to y 23.
		cursor = -41;
		try {
			gameOver = ResourceArchive.readEntry("gameover.png");
			gameOverImage = Image.createImage(gameOver, 0, gameOver.length);
			gameOver = ResourceArchive.readEntry("end.png");
			introImage = Image.createImage(gameOver, 0, gameOver.length);
		} catch (Exception ignored) {
		}
		for (int i = 0; i < 30; i++) {
			particleX[i] = randomRange(0, 128);
			particleY[i] = randomRange(0, 128 - 24);
			// Here drift holds 0..99 and is later subtracted from red to tint each star.
			particleDrift[i] = (byte) randomRange(0, 100);
			particleSize[i] = (byte) (0 + random.nextInt() % 2);
		}
	}

	public static final void exitGameOver() {
		introImage = null;
		gameOverImage = null;
	}

	public static final void updateGameOver() {
		cursor++;
		if (cursor > 23)
			cursor = 23;
		if (pressedAction == ACTION_UP || pressedAction == ACTION_DOWN) {
		} else if (pressedAction == ACTION_SELECT || pressedAction == ACTION_FIRE) {
			// Select replays the same stage through its story screen, since stageCleared is false.
			setNextScreen((byte) 5);
			stageCleared = false;
		} else if (pressedAction == ACTION_BACK)
			setNextScreen((byte) 1);
	}

	public static final void drawGameOver(Graphics g) {
		g.setClip(0, 0, 128, 128);
		g.setColor(0);
		g.fillRect(0, 0, 128, 128);
		g.setColor(0, 0, 102);
		g.fillRect(0, 0, 128, 64);
		g.setColor(51, 51, 255);
		g.fillRect(0, 64, 128, 64);
		int i = 0;
		for (i = 0; i < 8; i++) {
			g.setClip(i << 4, 64, 16, 40);
			g.drawImage(introImage, (i << 4) - 69, -19, 20);
		}
		g.setClip(0, 0, 128, 128);
		// One random star is left out each frame, which makes the stars twinkle.
		int skipped = randomRange(0, 30);
		for (int star = 0; star < 30; star++) {
			if (star != skipped) {
				g.setColor(255 - particleDrift[star], 255, 255);
				g.drawRect(particleX[star], particleY[star], 0, particleSize[star]);
			}
		}
		g.setColor(16777215);
		g.setFont(font);
		// Above the title, the top 5 rows of gameOverImage repeat in 5-pixel strips as a trail:
		// cursor 23 gives 5 strips down to y 25.
		if (cursor > 0) {
			int strips = (cursor / 5) + 1;
			for (i = 0; i < strips; i++) {
				g.setClip(2, i * 5, 123, 5);
				g.drawImage(gameOverImage, 2, i * 5, 20);
			}
		}
		g.setClip(2, cursor, 123, 41);
		g.drawImage(gameOverImage, 2, cursor, 20);
		// The two bottom pieces come from image rows 41..58, columns 0..62 and 63..115.
		g.setClip(0, 110, 63, 18);
		g.drawImage(gameOverImage, 0, 69, 20);
		g.setClip(75, 110, 53, 18);
		g.drawImage(gameOverImage, 12, 69, 20);
	}

	public static final void enterEnding() {
		// Text starts at y 118 and rises one pixel per frame, wrapped to 88 pixels to leave room
		// for the picture at the right.
		cursor = 118;
		scrollY = 0;
		byte[] intro;
		try {
			intro = ResourceArchive.readEntry("end.png");
			introImage = Image.createImage(intro, 0, intro.length);
		} catch (Exception exception) {
		}
		message = wrapText(
				"当你揭开京伯的面罩时，惊讶地发现竟然是自己失踪多年的哥哥，难道这一切都是宿命么……||||||制作人员:||美工 : 张三|程序 : 李四|测试 : 赵六 , 孙七|||游戏结束",
				font, 88);
	}

	public static final void updateEnding() {
		cursor--;
		int i = countLines(message);
		i *= 13;
		// Returns to the title once all lines have passed: with 20 lines the limit is 118 - 260 -
		// 128 = -270, reached after 389 frames.
		if (cursor < 118 - i - 128)
			setNextScreen((byte) 1);
	}

	public static final void drawEnding(Graphics g) {
		g.setClip(0, 0, 128, 128);
		g.setColor(0);
		g.fillRect(0, 0, 128, 128);
		g.setColor(0, 0, 102);
		g.fillRect(0, 0, 128, 96);
		g.setColor(51, 51, 255);
		g.fillRect(0, 96, 128, 32);
		int i = 0;
		for (i = 0; i < 8; i++) {
			g.setClip(i << 4, 96, 16, 40);
			g.drawImage(introImage, (i << 4) - 69, 13, 20);
		}
		g.setClip(52, 21, 69, 70);
		g.drawImage(introImage, 52, -62, 20);
		for (i = 0; i < 2; i++) {
			g.setClip(0, i * 83, 88, 83);
			g.drawImage(introImage, 0, i * 83, 20);
		}
		for (i = 0; i < 5; i++) {
			g.setClip(122, i * 30, 6, 30);
			g.drawImage(introImage, 53, i * 30 - 123, 20);
		}
		g.setColor(16777215);
		g.setFont(font);
		g.setClip(0, 0, 128, 128);
		int textY = cursor;
		int clipTop = textY - 4;
		int textHeight = countLines(message);
		textHeight *= 13;
		// The lower bound passed is the text height as an absolute y, so a line is drawn only
		// after it rises to lines*13 - 13 or above.
		drawWrappedText(g, message, 20, textY + scrollY, clipTop, textHeight, 13);
	}

	/**
	 * Event type 1 restarts the tune while sound is allowed and on, so music loops, but not while
	 * the game is hidden: showNotify resumes it. Without sound allowed, the sound is released.
	 */
	public final void soundStateChanged(Sound sound, int eventType) {
		if (eventType == 1) {
			if (soundAllowed) {
				if (soundOn && !paused)
					sound.play(1);
			} else
				sound.release();
		}
	}

	/**
	 * Stops and releases the current tune, then drops the reference; called when leaving play.
	 */
	public static final void releaseAll() {
		stopMusic();
		sound = null;
		System.gc();
	}

	/**
	 * Creates a sound of type 1 from an archive entry and registers the canvas for its events; any
	 * failure leaves sound as it was.
	 */
	public static final void playMusic(String musicName) {
		try {
			byte[] music = ResourceArchive.readEntry(musicName);
			sound = new Sound(music, 1);
			sound.setSoundListener(instance);
		} catch (Exception exception) {
		}
	}

	/**
	 * Stores the flag and starts the tune whatever the flag is; an error, such as no loaded sound,
	 * is printed.
	 */
	public static final void setMusicOn(boolean on) {
		soundAllowed = on;
		try {
			sound.play(1);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	public static final void stopMusic() {
		if (sound != null) {
			try {
				sound.stop();
				sound.release();
			} catch (Exception exception) {
			}
		}
	}

	public static final void pauseMusic() {
		if (sound != null) {
			try {
				sound.stop();
			} catch (Exception exception) {
			}
		}
	}

	public static final void resumeMusic() {
		if (sound != null) {
			try {
				sound.play(1);
			} catch (Exception exception) {
			}
		}
	}

	/**
	 * Saves two ints in a fixed order, nextStage then the sound flag, which loadSettings reads
	 * back in the same order.
	 */
	public static final void saveSettings() {
		int[] settings = new int[2];
		settings[0] = nextStage;
		settings[1] = soundOn ? 1 : 0;
		RecordStoreHelper.writeIntRecord("NinjaFighter", settings, 1);
	}

	public static final boolean loadSettings() {
		// An empty store leaves the current settings unchanged and reports false.
		if (RecordStoreHelper.getRecordCount("NinjaFighter") <= 0) {
			return false;
		}
		try {
			int[] settings = new int[2];
			settings = RecordStoreHelper.readIntRecord("NinjaFighter", settings.length, 1);
			nextStage = settings[0];
			soundOn = settings[1] == 1;
		} catch (Exception exception) {
			System.out.println("ERROR Save Settings!");
			return false;
		}
		return true;
	}
}
