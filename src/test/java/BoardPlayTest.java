/*
 * Plays an easy free-play board through GameHarness key presses and checks the game loop's board
 * fields after each step. It covers cursor edges, typing, undo, note marks and the timer, then the
 * check made when the last blank is filled, the pause menu's assist entries, and pausing while the
 * canvas is hidden. The tests fetch the board's arrays once and read them again after later keys,
 * so they rely on the game changing those arrays in place.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.media.Player;

import org.junit.Test;

public class BoardPlayTest {

    static final int OK = GameHarness.OK, UP = GameHarness.UP, DOWN = GameHarness.DOWN, LEFT = GameHarness.LEFT,
            RIGHT = GameHarness.RIGHT, UNDO = GameHarness.SOFT_LEFT, PAUSE = GameHarness.SOFT_RIGHT;

    @Test
    public void cursorDigitsMarksUndoAndTimer() throws Exception {
        GameHarness game = GameHarness.start();
        game.playEasy();
        // A sum of 0 here and 16 after the extra DOWN and RIGHT means the cursor sits in a corner,
        // so arrow keys at an edge leave it in place instead of wrapping.
        game.press(UP, LEFT);
        assertEquals(0, game.num("board.board.cursorRow") + game.num("board.board.cursorCol"));
        game.moveTo(new int[] {8, 8});
        game.press(DOWN, RIGHT);
        assertEquals(16, game.num("board.board.cursorRow") + game.num("board.board.cursorCol"));

        // Cell states as these tests use them are 0 for blank, 1 for given, 2 for placed by the
        // player and 3 for hinted; values holds only non-given digits, so a given reads 0 there.
        byte[][] values = (byte[][]) game.get("board.board.values");
        byte[][] states = (byte[][]) game.get("board.board.cellStates");
        int empty = game.num("board.board.emptyCells");
        int[] given = game.findCell(1);
        game.moveTo(given);
        game.type("40");
        assertEquals(0, values[given[0]][given[1]]);
        assertEquals(1, states[given[0]][given[1]]);

        int[] blank = game.findCell(0);
        game.moveTo(blank);
        game.type("5");
        assertEquals(5, values[blank[0]][blank[1]]);
        assertEquals(empty - 1, game.num("board.board.emptyCells"));
        game.type("0");
        assertEquals(0, values[blank[0]][blank[1]]);
        assertEquals(empty, game.num("board.board.emptyCells"));

        game.type("7");
        game.press(UNDO);
        assertEquals(0, values[blank[0]][blank[1]]);
        assertEquals(0, states[blank[0]][blank[1]]);
        assertEquals(empty, game.num("board.board.emptyCells"));
        // Only one undo step is kept: after the 7 was taken back, a second undo shows the UNABLE
        // popup instead of restoring the earlier 5.
        game.press(UNDO);
        assertEquals("UNABLE", ((String[][]) game.getStatic("GameConfig", "popupLines"))[game.num("board.popupIndex")][0]);

        // In note mode a digit toggles its mark, stored as the digit itself at index digit - 1,
        // and leaves the cell's value alone.
        game.press(OK);
        assertEquals(true, game.get("board.board.noteMode"));
        game.type("3");
        byte[] marks = ((byte[][][]) game.get("board.board.candidates"))[blank[0]][blank[1]];
        assertEquals(3, marks[2]);
        assertEquals(0, values[blank[0]][blank[1]]);
        game.type("3");
        assertEquals(0, marks[2]);

        game.press(OK);
        game.type("4");
        game.press(OK);
        game.type("0");
        // Undoing the 0 typed in note mode leaves the 4 placed before it, still as a player digit.
        game.press(UNDO);
        assertEquals(4, values[blank[0]][blank[1]]);
        assertEquals(2, states[blank[0]][blank[1]]);
        assertEquals(empty - 1, game.num("board.board.emptyCells"));

        game.press(GameHarness.STAR);
        assertEquals(false, game.get("board.showNotes"));
        assertEquals(2, game.num("board.popupIndex"));
        game.press(GameHarness.STAR);
        assertEquals(true, game.get("board.showNotes"));
        assertEquals(3, game.num("board.popupIndex"));

        int seconds = game.num("board.board.elapsedSeconds");
        Thread.sleep(2100);
        assertTrue(game.num("board.board.elapsedSeconds") >= seconds + 2);
    }

    @Test
    public void autoVerifyJudgesTheLastDigit() throws Exception {
        GameHarness game = GameHarness.start();
        game.playEasy();
        game.press(PAUSE, OK, DOWN, DOWN, DOWN, OK);
        game.waitFor("board.resourcesLoaded", true);
        int[] cell = game.findCell(2);
        int digit = ((byte[][]) game.get("board.board.solution"))[cell[0]][cell[1]];
        game.moveTo(cell);
        // digit % 9 + 1 always differs from the solution digit (9 gives 1, 4 gives 5), so the
        // board ends full but wrong and stays in state 14; typing the right digit then leads to
        // the stats screen, state 17.
        game.type("0" + (digit % 9 + 1));
        assertEquals(0, game.num("board.board.emptyCells"));
        assertEquals(14, game.num("state"));
        game.type("" + digit);
        game.waitFor("state", 17);
        game.waitFor("stateInitialized", true);
        int id = game.num("board.board.puzzleId");
        int seconds = game.num("board.board.elapsedSeconds");
        String stats = String.join("\n", (String[]) game.get("wrappedLines"));
        assertTrue(stats, stats.contains("Puzzle Number:\n" + id + "\n"));
        assertTrue(stats, stats.contains("Difficulty:\nEasy\n"));
        assertTrue(stats, stats.contains(String.format("Time used:\n%03d:%02d", seconds / 60, seconds % 60)));
    }

    @Test
    public void assistAutomarkHintVerifyAndGiveUp() throws Exception {
        GameHarness game = GameHarness.start();
        game.playEasy();
        byte[][] solution = (byte[][]) game.get("board.board.solution");
        byte[][] states = (byte[][]) game.get("board.board.cellStates");
        // The first assist entry marks candidates: a blank marks each digit exactly when no given
        // cell in its row, column or box holds it, and givens are read from the solution because
        // values holds 0 for them.
        game.press(PAUSE, OK, OK);
        game.waitFor("board.resourcesLoaded", true);
        byte[][][] marks = (byte[][][]) game.get("board.board.candidates");
        int[] blank = game.findCell(0);
        for (int digit = 1; digit <= 9; digit++) {
            boolean placed = false;
            for (int k = 0; k < 9; k++) {
                // For a blank at row 4, column 7 the box starts at row 3, column 6, and k = 5
                // gives row 4, column 8.
                int boxRow = blank[0] / 3 * 3 + k / 3, boxCol = blank[1] / 3 * 3 + k % 3;
                placed |= states[blank[0]][k] == 1 && solution[blank[0]][k] == digit
                        || states[k][blank[1]] == 1 && solution[k][blank[1]] == digit
                        || states[boxRow][boxCol] == 1 && solution[boxRow][boxCol] == digit;
            }
            assertEquals(placed ? 0 : digit, marks[blank[0]][blank[1]][digit - 1]);
        }

        int empty = game.num("board.board.emptyCells");
        game.press(PAUSE, OK, DOWN, OK);
        game.waitFor("board.resourcesLoaded", true);
        assertEquals(empty - 1, game.num("board.board.emptyCells"));
        int[] hinted = game.findCell(3);
        game.moveTo(hinted);
        // A digit or 0 typed on the hinted cell, each followed by undo, leaves it hinted with the
        // empty count unchanged.
        game.type("5");
        game.press(UNDO);
        assertEquals(empty - 1, game.num("board.board.emptyCells"));
        game.type("0");
        game.press(UNDO);
        assertEquals(3, states[hinted[0]][hinted[1]]);
        assertEquals(empty - 1, game.num("board.board.emptyCells"));

        game.press(PAUSE, OK, DOWN, DOWN, OK);
        game.waitFor("board.resourcesLoaded", true);
        assertEquals(14, game.num("state"));

        // Giving up fills every blank; afterwards values match the solution on state-2 cells and
        // stay 0 on every other cell.
        game.press(PAUSE, OK, DOWN, DOWN, DOWN, OK);
        game.waitFor("board.resourcesLoaded", true);
        assertEquals(0, game.num("board.board.emptyCells"));
        assertNull(game.findCell(0));
        byte[][] values = (byte[][]) game.get("board.board.values");
        for (int i = 0; i < 81; i++) {
            assertEquals(states[i / 9][i % 9] == 2 ? solution[i / 9][i % 9] : 0, values[i / 9][i % 9]);
        }
    }

    @Test
    public void hidingTheGameStopsMusicAndTheTimer() throws Exception {
        GameHarness game = GameHarness.start();
        game.playEasy();
        Player music = (Player) game.getStatic("MusicPlayer", "currentPlayer");
        assertEquals(Player.STARTED, music.getState());
        Display display = (Display) game.getStatic("GameMidlet", "display");
        Displayable canvas = (Displayable) game.get("canvas");
        Thread.sleep(1100);
        // Showing another screen hides the canvas, and the player drops back to PREFETCHED, i.e.
        // stopped.
        display.setCurrent(new Form("Call"));
        Thread.sleep(300);
        assertEquals(Player.PREFETCHED, music.getState());
        int seconds = game.num("board.board.elapsedSeconds");
        // After 3 s hidden and 1.5 s shown again the music plays and the timer has gained only one
        // or two seconds, depending on where its tick falls, so hidden time is not counted.
        Thread.sleep(3000);
        display.setCurrent(canvas);
        Thread.sleep(1500);
        assertEquals(Player.STARTED, music.getState());
        int now = game.num("board.board.elapsedSeconds");
        assertTrue(seconds + " then " + now, now >= seconds + 1 && now <= seconds + 2);
    }
}
