/*
 * Runs the game as a MIDlet: the constructor stores the static instance, sets the canvas running
 * and starts it on its own thread; startApp shows the canvas, and destroyApp saves any save data
 * before exiting.
 */
package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;

public class Domino extends MIDlet {

	public GameCanvas gameCore;
	public Display display;
	public Thread gameThread;
	public static Domino instance;

	public Domino() {
		instance = this;

		gameCore = new GameCanvas();
		display = Display.getDisplay(this);
		gameThread = new Thread(gameCore);
		gameCore.isRunning = true;
		gameThread.start();
	}

	public void startApp() {
		display.setCurrent(gameCore);
	}

	public void pauseApp() {

	}

	public void destroyApp(boolean unconditional) {
		if (GameCanvas.saveData != null)
			GameCanvas.saveData.save();
		notifyDestroyed();
	}
}
