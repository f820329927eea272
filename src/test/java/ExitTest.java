/*
 * Moves the title cursor one step with key 4 onto exit and selects it. Then checks that the game
 * thread ends, the running flag clears, and MicroEmulator no longer holds this MIDlet as current.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest
{
	@Test
	public void exitGameStopsTheLoopAndDestroysTheMIDlet() throws InterruptedException
	{
		Phone.startToTitle();
		Phone.press(Canvas.KEY_NUM4);
		// A raw press and release is used here, as Phone.press waits for further frames that the
		// stopping loop may never run.
		Phone.canvas.keyPressed(Phone.SELECT);
		Phone.canvas.keyReleased(Phone.SELECT);
		// Waits at most 30 seconds, and isAlive then tells whether the thread ended.
		GameCanvas.midlet.gameThread.join(30000);
		assertFalse(GameCanvas.midlet.gameThread.isAlive());
		assertFalse(GameCanvas.running);
		Phone.waitFor("the MIDlet to be destroyed", () -> MIDletBridge.getCurrentMIDlet() != GameCanvas.midlet);
		assertNotSame(GameCanvas.midlet, MIDletBridge.getCurrentMIDlet());
	}
}
