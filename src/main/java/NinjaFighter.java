/*
 * MIDlet entry point: the constructor creates the GameCanvas, runs it on its own thread and shows
 * it, so the game is running before startApp is called; destroyApp stops it.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class NinjaFighter extends MIDlet 
{
	public Thread gameThread;
	public GameCanvas game;
	
	public NinjaFighter()
	{
		game = new GameCanvas(this);
		gameThread = new Thread(game);
		gameThread.start();
		Display display = Display.getDisplay(this);
		display.setCurrent(game);
	} 
	
	public final void startApp()
	{
		//当MIDlet暂停或者活动时都会被这个方法回调到前台运行，并且改变程序的状态为活动状态。
		System.out.println("MIDlet.startApp()");
	}

	public final void pauseApp()
	{
		//当程序暂停将执行这个方法。
		System.out.println("MIDlet.pauseApp()");
	}

	public final void destroyApp(boolean unconditional)
	{
		System.out.println("MIDlet.destroyApp():" + unconditional);
		
		GameCanvas.stopRunning();
	}
	public final void exitGame()
	{
		// Called directly because notifyDestroyed does not make the platform call destroyApp.
		destroyApp(true);  
		      
		notifyDestroyed();
	}
}
