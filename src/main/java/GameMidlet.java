import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Starts the game: startApp caches the Display and starts one GameLoop thread, kept in a static so
 * a later startApp doesn't start a second, and any Throwable on the way quits.
 */
public class GameMidlet extends MIDlet {

	public static Display display;

	private static GameLoop gameLoop;
	private boolean running;

	public GameMidlet() {
		running = true;
	}

	protected void startApp() {
		try {
			if (running) {
				if (display == null) {
					display = Display.getDisplay(this);
				}
				if (gameLoop == null) {
					gameLoop = new GameLoop(this);
					Thread loop = new Thread(gameLoop);
					loop.start();
				}
			}
		} catch (Throwable t) {
			quitApp();
		}
	}

	protected void pauseApp() {
		MusicPlayer.stop();
	}

	protected void destroyApp(boolean unconditional) {

	}

	public void quitApp() {
		MusicPlayer.stop();
		destroyApp(true);
		notifyDestroyed();
		gameLoop = null;
	}

}
