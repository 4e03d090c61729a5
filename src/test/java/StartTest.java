/*
 * Checks that the font and board exist before any key, with a font line height of 17, and that a
 * key opens the main menu, whose first item is Quest.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {

    @Test
    public void splashTitleThenMainMenuOnAKey() throws Exception {
        GameHarness game = GameHarness.start();
        assertNotNull(game.get("font"));
        assertNotNull(game.get("board"));
        assertEquals(17, game.get("font.lineHeight"));
        game.press(GameHarness.OK);
        game.waitFor("state", 4);
        game.waitFor("stateInitialized", true);
        assertEquals("Quest", ((String[]) game.get("menuItems"))[0]);
    }
}
