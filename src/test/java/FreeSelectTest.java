/*
 * Picks puzzle 157 by typing its digits on the number-entry screen (state 7) and checks that the
 * board matches record 57 of medium.set, read straight from the resources. Each 59-byte record
 * packs the 81 solution digits as nibbles in bytes 0 to 40, high nibble first. Bytes 41 to 58 then
 * hold one little-endian 16-bit given mask per row.
 */
import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.io.FileInputStream;

import org.junit.Test;

public class FreeSelectTest {

    @Test
    public void puzzleId157PlaysSlot57OfMedium() throws Exception {
        GameHarness game = GameHarness.start();
        game.press(GameHarness.OK, GameHarness.DOWN, GameHarness.OK, GameHarness.DOWN, GameHarness.OK);
        game.waitFor("state", 7);
        game.type("1");
        game.press(GameHarness.RIGHT);
        game.type("5");
        game.press(GameHarness.RIGHT);
        game.type("7");
        game.press(GameHarness.OK);
        game.waitFor("board.resourcesLoaded", true);

        byte[] record = new byte[59];
        DataInputStream in = new DataInputStream(new FileInputStream("src/main/resources/medium.set"));
        in.skipBytes(57 * 59);
        in.readFully(record);
        in.close();
        assertEquals(157, game.num("board.board.puzzleId"));
        byte[][] solution = (byte[][]) game.get("board.board.solution");
        byte[][] states = (byte[][]) game.get("board.board.cellStates");
        int blanks = 0;
        for (int i = 0; i < 81; i++) {
            int digit = (record[i / 2] >> (i % 2 == 0 ? 4 : 0)) & 15;
            int mask = (record[41 + i / 9 * 2] & 255) | (record[42 + i / 9 * 2] & 255) << 8;
            // Column c of a row is bit 0x8000 >> c, so column 0 is the top bit; the record is
            // expected to hold 32 givens.
            boolean given = (mask & 0x8000 >> i % 9) != 0;
            assertEquals(digit, solution[i / 9][i % 9]);
            assertEquals(given ? 1 : 0, states[i / 9][i % 9]);
            blanks += given ? 0 : 1;
        }
        assertEquals(81 - 32, blanks);
        assertEquals(blanks, game.num("board.board.emptyCells"));
    }
}
