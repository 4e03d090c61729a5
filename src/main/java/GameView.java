import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * A full-screen canvas that hands presses, repeats, releases and painting to GameLoop. Showing it
 * resumes music and calls pauseGame, and hiding it stops music.
 */
public final class GameView extends FullCanvas {
	private GameLoop game;

	public GameView(GameLoop game) {
		this.game = game;
	}

	// Maps raw key codes to the game's own action codes; 999 means no action.
	public final int getGameAction(int keyCode) {
		switch (keyCode) {
		// Digit keys keep their own key codes.
		case Canvas.KEY_NUM0:
			return Canvas.KEY_NUM0;

		case Canvas.KEY_NUM1:
			return Canvas.KEY_NUM1;

		case Canvas.KEY_NUM2:
			return Canvas.KEY_NUM2;

		case Canvas.KEY_NUM3:
			return Canvas.KEY_NUM3;

		case Canvas.KEY_NUM4:
			return Canvas.KEY_NUM4;

		case Canvas.KEY_NUM5:
			return Canvas.KEY_NUM5;

		case Canvas.KEY_NUM6:
			return Canvas.KEY_NUM6;

		case Canvas.KEY_NUM7:
			return Canvas.KEY_NUM7;

		case Canvas.KEY_NUM8:
			return Canvas.KEY_NUM8;

		case Canvas.KEY_NUM9:
			return Canvas.KEY_NUM9;

		// Soft keys 1 and 2 return the values of GameConfig.actionSelect and actionBack.
		case FullCanvas.KEY_SOFTKEY1:
			return 1;

		case FullCanvas.KEY_SOFTKEY2:
			return 2;

		case FullCanvas.KEY_SOFTKEY3:
			return 42;

		case Canvas.KEY_STAR:
			return 35;

		default:
			break;
		}
		try {
			// Other keys fall back to the platform's game action, and the arrows become 5, 6, 3
			// and 4. A key with no match, or one that makes the platform lookup throw, gives 999.
			switch (super.getGameAction(keyCode)) {
			case Canvas.UP:
				return 5;

			case Canvas.DOWN:
				return 6;

			case Canvas.LEFT:
				return 3;

			case Canvas.RIGHT:
				return 4;

			default:
				break;
			}
		} catch (Exception ex) {
			return 999;
		}
		return 999;
	}

	protected final void keyPressed(int keyCode) {
		game.onKeyPressed(keyCode);
	}

	protected final void keyRepeated(int keyCode) {
		// Each repeat of a held key reaches onKeyPressed again, just like a fresh press.
		keyPressed(keyCode);
	}

	protected final void keyReleased(int keyCode) {
		// Releases pass the raw key code to setPendingAction and are not mapped through
		// getGameAction.
		game.setPendingAction(keyCode);
	}

	protected final void paint(Graphics g) {
		game.paint(g);
	}

	protected final void showNotify() {
		MusicPlayer.resume();
		game.pauseGame();
	}

	protected final void hideNotify() {
		MusicPlayer.stop();
	}

}
