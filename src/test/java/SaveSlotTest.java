/*
 * Stores a board holding one placed 6 into the second save slot, clears the 6 and quits, then
 * restores the slot from the free menu and checks that the puzzle and the 6 come back.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class SaveSlotTest {

    static final int OK = GameHarness.OK, DOWN = GameHarness.DOWN, PAUSE = GameHarness.SOFT_RIGHT;

    @Test
    public void storeWritesALabelledSlotThatRestoreLoads() throws Exception {
        GameHarness game = GameHarness.start();
        game.playEasy();
        int[] blank = game.findCell(0);
        game.moveTo(blank);
        game.type("6");
        int id = game.num("board.board.puzzleId");
        game.press(PAUSE, DOWN, OK, OK);
        game.waitFor("state", 16);
        game.press(DOWN, OK);
        game.waitFor("board.resourcesLoaded", true);
        game.type("0");
        // After quitting, Free and its third entry open the slot list (state 16) for restoring.
        game.press(PAUSE, DOWN, DOWN, DOWN, DOWN, OK, DOWN, OK, DOWN, DOWN, OK);
        game.waitFor("state", 16);
        game.waitFor("stateInitialized", true);
        String[] labels = (String[]) game.get("menuItems");
        assertEquals("- Empty -", labels[0]);
        assertTrue(labels[1], labels[1].matches(String.format("\\|%03d\\{00\\d:\\d\\d", id)));
        // OK on the empty first slot keeps the slot list open.
        game.press(OK);
        assertEquals(16, game.num("state"));
        game.press(DOWN, OK);
        game.waitFor("board.resourcesLoaded", true);
        assertEquals(id, game.num("board.board.puzzleId"));
        assertEquals(6, ((byte[][]) game.get("board.board.values"))[blank[0]][blank[1]]);
    }
}
