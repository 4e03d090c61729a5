/*
 * Walks the quest path from the quest menu (state 18) through the map (19), a board, stats (17)
 * and the stage intro (20) back to the map. It then checks that quitting a quest board stores it,
 * so Continue brings it back after a restart. Fields are read from the loop only after each screen
 * settles.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class QuestTest {

    static final int OK = GameHarness.OK, DOWN = GameHarness.DOWN, PAUSE = GameHarness.SOFT_RIGHT;

    @Test
    public void mapBoardStageIntroMapBoard() throws Exception {
        GameHarness game = GameHarness.start();
        game.press(OK, OK);
        game.waitFor("state", 18);
        game.press(OK);
        game.waitFor("state", 19);
        game.waitFor("stateInitialized", true);
        assertNotNull(game.get("mapImages"));
        game.press(OK);
        game.waitFor("board.resourcesLoaded", true);
        // Quest boards use puzzle ids below 100.
        assertTrue(game.num("board.board.puzzleId") < 100);
        // Assist, Give up; then Assist, Verify
        game.press(PAUSE, OK, DOWN, DOWN, DOWN, OK, PAUSE, OK, DOWN, DOWN, OK);
        game.waitFor("state", 17);
        game.press(OK);
        game.waitFor("state", 20);
        game.waitFor("stateInitialized", true);
        assertEquals(0, game.num("levelIndex"));
        String[][] verses = (String[][]) game.get("stageHints");
        assertEquals("LOVE Journey will", verses[0][0]);
        assertEquals("your Love continues", verses[2][0]);
        // The intro is paged with OK, at most six presses, until the loop's next state is the map.
        for (int i = 0; i < 6 && game.num("nextState") != 19; i++) {
            game.press(OK);
        }
        game.waitFor("state", 19);
        game.press(OK);
        game.waitFor("state", 14);
        game.waitFor("board.resourcesLoaded", true);
        // The next stage starts on a fresh board with its timer at zero.
        assertEquals(0, game.num("board.board.elapsedSeconds"));
        // Store, Restore before any progress is stored goes on to the map
        game.press(PAUSE, DOWN, OK, DOWN, OK);
        game.waitFor("state", 19);
    }

    @Test
    public void quitStoresProgressAndContinueBringsItBack() throws Exception {
        GameHarness game = GameHarness.start();
        game.press(OK, OK, OK);
        game.waitFor("state", 19);
        game.press(OK);
        game.waitFor("board.resourcesLoaded", true);
        byte[][] states = (byte[][]) game.get("board.board.cellStates");
        int row = 0;
        // Finds the first row whose column-0 cell is blank; the DOWN presses assume the cursor
        // starts at row 0, column 0.
        while (states[row][0] != 0) {
            row++;
        }
        for (int i = 0; i < row; i++) {
            game.press(DOWN);
        }
        game.type("5");
        int puzzle = game.num("board.board.puzzleId");
        // The fifth pause entry quits to the main menu (state 4) and stores the quest board.
        game.press(PAUSE, DOWN, DOWN, DOWN, DOWN, OK);
        game.waitFor("state", 4);

        game = GameHarness.restart();
        game.press(OK, OK);
        game.waitFor("state", 18);
        game.waitFor("stateInitialized", true);
        assertEquals("Continue", ((String[]) game.get("menuItems"))[0]);
        game.press(OK);
        game.waitFor("state", 19);
        game.press(OK);
        game.waitFor("board.resourcesLoaded", true);
        assertEquals(puzzle, game.num("board.board.puzzleId"));
        assertEquals(5, ((byte[][]) game.get("board.board.values"))[row][0]);
        assertEquals(0, game.num("worldIndex"));
        assertEquals(-1, game.num("levelIndex"));
    }
}
