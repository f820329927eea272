/*
 * Plays stage 1 through real key events with the loop running. It covers walking, a jump, the
 * attacks on keys 5, 1, 8 and 3, a punch landed on enemy 1, and the pickups held in projectile
 * slots 1 and 2. Each action is awaited by the state or mode it sets, then by the return to state
 * 1, before the next key is sent. Sprite changes go through Phone.arrange.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class PlayTest
{
	@Test
	public void movesAttacksHitsAndPickups()
	{
		Phone.startToTitle();
		Phone.newGameToPlay();
		final Fighter player = Phone.player();

		final int startX = player.x;
		// Key 6 is held rather than tapped, so the walk goes on until the release below.
		Phone.canvas.keyPressed(Canvas.KEY_NUM6);
		Phone.waitFor("a walk to the right", () -> player.state == 2 && player.x >= startX + 9);
		assertEquals(1, player.facing);
		Phone.canvas.keyReleased(Canvas.KEY_NUM6);
		Phone.waitFor("standing again", () -> player.state == 1);

		Phone.press(Canvas.KEY_NUM2);
		// Mode 30 with y above the floor's 176 shows that the jump has left the ground; the next
		// wait needs mode 0 back at 176.
		Phone.waitFor("a jump", () -> player.mode == 30 && player.y < 176);
		Phone.waitFor("the landing", () -> player.mode == 0 && player.y == 176);

		Phone.press(Canvas.KEY_NUM5);
		Phone.waitFor("a punch", () -> player.state == 3);
		Phone.waitFor("standing again", () -> player.state == 1);
		Phone.press(Canvas.KEY_NUM1);
		Phone.waitFor("a kick", () -> player.state == 4);
		Phone.waitFor("standing again", () -> player.state == 1);
		Phone.press(Canvas.KEY_NUM8);
		Phone.waitFor("the low attack", () -> player.state == 5);
		Phone.waitFor("standing again", () -> player.state == 1);

		Phone.press(Canvas.KEY_NUM3);
		Phone.waitFor("a throw", () -> player.state == 6);
		// The throw spends one of the ten starting shurikens and sets projectile slot 0 going.
		assertEquals(9, player.shurikens);
		assertFalse(Phone.projectiles()[0].inactive);
		assertEquals(2, Phone.projectiles()[0].action);
		Phone.waitFor("standing again", () -> player.state == 1);

		final CharacterSprite enemy = Phone.enemies()[1];
		Phone.arrange(() -> {
			// The enemy is put 12 pixels ahead, inside the 19-pixel punch reach, and made to stand
			// so the punch can meet it.
			enemy.x = player.x + 12;
			enemy.y = 176;
			enemy.facing = 0;
			enemy.setMode(0);
			enemy.setState(1);
		});
		// Punches are repeated because one may be refused while the player is hit; any loss from
		// the enemy's 110 health counts as a landed punch.
		Phone.punchUntil("the punch to land", () -> enemy.health < 110);

		final Fighter2 heart = Phone.projectiles()[1];
		Phone.arrange(() -> {
			// Enemy 1 is taken out so it cannot hurt the player during the pickups, and health
			// drops to 80 so the refill to 110 shows.
			enemy.inactive = true;
			player.health = 80;
			// Each pickup is placed at the player's top point, and it counts as taken once it goes
			// inactive.
			heart.x = player.x;
			heart.y = player.getTop();
		});
		Phone.waitFor("the health pickup", () -> heart.inactive);
		assertEquals(110, player.health);

		final Fighter2 stars = Phone.projectiles()[2];
		final int shurikens = player.shurikens;
		Phone.arrange(() -> {
			stars.x = player.x;
			stars.y = player.getTop();
		});
		Phone.waitFor("the shuriken pickup", () -> stars.inactive);
		// The stars pickup adds 10 shurikens to whatever the player had.
		assertEquals(shurikens + 10, player.shurikens);
		assertTrue(player.health > 0);
	}
}
