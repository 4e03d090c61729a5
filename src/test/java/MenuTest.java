/*
 * Checks the options screen and the help and about screens through key presses. Options turned off
 * before exit are still off when the MIDlet starts again in the same emulator, whose record stores
 * persist. Help opens from both the pause menu and the main menu and returns to whichever opened
 * it.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuTest {

    static final int OK = GameHarness.OK, UP = GameHarness.UP, DOWN = GameHarness.DOWN, BACK = GameHarness.SOFT_RIGHT;

    /**
     * One OK press on each of these reads back false, so each starts on.
     */
    static final String[] SETTINGS = {"board.showMistakes", "board.highlightSelection", "board.autoCheck"};

    @Test
    public void optionsToggleAndExitSavesThemForTheNextStart() throws Exception {
        GameHarness game = GameHarness.start();
        game.press(OK, DOWN, DOWN, OK);
        game.waitFor("state", 10);
        game.press(OK);
        assertEquals(false, game.getStatic("MusicPlayer", "enabled"));
        for (String setting : SETTINGS) {
            game.press(DOWN, OK);
            assertEquals(setting, false, game.get(setting));
        }
        game.press(BACK, UP, OK);
        // Waits up to about five seconds for the emulator to drop the exited MIDlet; after that
        // the static gameLoop is null.
        for (int i = 0; i < 500 && MIDletBridge.getCurrentMIDlet() == game.midlet; i++) {
            Thread.sleep(10);
        }
        assertNotSame(game.midlet, MIDletBridge.getCurrentMIDlet());
        assertNull(game.getStatic("GameMidlet", "gameLoop"));

        game = GameHarness.restart();
        assertEquals(false, game.getStatic("MusicPlayer", "enabled"));
        for (String setting : SETTINGS) {
            assertEquals(setting, false, game.get(setting));
        }
    }

    /**
     * Moves DOWN topic times for each of the four topics, so the topic list (state 11) must be
     * back at its top after each return. Each text screen (state 12) must begin with its topic's
     * first eight characters.
     */
    static void openEachHelpTopic(GameHarness game, int backTo) throws Exception {
        String[] texts = (String[]) game.getStatic("GameConfig", "helpTexts");
        for (int topic = 0; topic < 4; topic++) {
            game.waitFor("state", 11);
            for (int i = 0; i < topic; i++) {
                game.press(DOWN);
            }
            game.press(OK);
            game.waitFor("state", 12);
            game.waitFor("stateInitialized", true);
            assertEquals(texts[topic].substring(0, 8), ((String[]) game.get("wrappedLines"))[0].substring(0, 8));
            game.press(BACK);
        }
        game.waitFor("state", 11);
        game.press(BACK);
        game.waitFor("state", backTo);
    }

    @Test
    public void helpTopicsAndAboutScrollAndGoBack() throws Exception {
        GameHarness game = GameHarness.start();
        game.playEasy();
        game.press(BACK, DOWN, DOWN, DOWN, OK);
        openEachHelpTopic(game, 8);
        game.press(UP, OK);
        game.waitFor("state", 4);

        game.press(DOWN, DOWN, DOWN, OK);
        openEachHelpTopic(game, 4);
        game.press(DOWN, DOWN, DOWN, DOWN, OK);
        game.waitFor("state", 13);
        game.waitFor("stateInitialized", true);
        assertEquals("Love Sudoku", ((String[]) game.get("wrappedLines"))[0]);
        // The about text scrolls by itself, so its offset grows within half a second without any
        // key.
        int scroll = game.num("scrollOffset");
        Thread.sleep(500);
        assertTrue(game.num("scrollOffset") > scroll);
        game.press(BACK);
        game.waitFor("state", 4);
    }
}
