import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

/**
 * One 9x9 puzzle with its per-cell grids, play counters and cursor state.
 */
public final class Board {

	public int emptyCells;

	public long startMillis;

	public long currentMillis;

	public int elapsedSeconds;

	public int hintCount;

	public int undoCount;

	public int baseSeconds;

	private int puzzleId;

	public boolean previousNoteMode;

	public byte[][] solution;

	public byte[][] cellStates;

	public byte[][] values;

	public byte[][][] candidates;

	public int selectedRow = -1;

	public int selectedCol = -1;

	public byte cursorRow;

	public byte cursorCol;

	public byte previousRow, previousCol, previousValue, previousState;

	public boolean noteMode;

	public boolean hasPendingEdit;

	public byte[] savedCandidates = new byte[9];

	Random random;

	public Board() {
		random = new Random();
	}

	public final int getPuzzleNumber() {
		return puzzleId;
	}

	private void allocateGrids() {
		solution = new byte[9][9];
		cellStates = new byte[9][9];
		values = new byte[9][9];
		candidates = new byte[9][9][9];
	}

	/**
	 * puzzleId encodes both file and slot. For example, 157 reads slot 57 of medium.set. Only
	 * out-of-range ids return false; a failed read still returns true with the grids partly filled
	 * or all zero.
	 */
	public final boolean newPuzzle(int puzzleId) {
		if ((puzzleId < 0) || (puzzleId >= (GameConfig.difficultyFiles.length * 100))) {
			return false;
		}
		this.puzzleId = puzzleId;
		emptyCells = 0;
		hasPendingEdit = false;
		previousNoteMode = false;
		baseSeconds = 0;
		undoCount = 0;
		hintCount = 0;
		elapsedSeconds = 0;
		DataInputStream stream = null;
		// Each record is 59 bytes. The first 41 pack 81 solution digits two per byte, high nibble
		// first, leaving the last low nibble unused. The next 18 hold nine 16-bit row masks, low byte
		// first.
		int[] header = new int[59];
		int[] rowMasks = new int[9];
		int file = puzzleId / 100;
		int index = puzzleId % 100;
		allocateGrids();
		try {
			String path = "/" + GameConfig.difficultyFiles[file];
			stream = new DataInputStream(path.getClass().getResourceAsStream(path));
			// Skips to the chosen record; for example, slot 57 starts at byte 3363.
			stream.skip(index * 59);
			for (int i = 0; i < 59; i++) {
				header[i] = stream.readUnsignedByte();
			}
			for (int i = 0; i < 9; i++) {
				rowMasks[i] = (header[41 + (i << 1) + 1] << 8) + header[41 + (i << 1)];
			}
			int digitIndex = 0;
			for (int row = 0; row < 9; row++) {
				for (int col = 0; col < 9; col++) {
					if ((digitIndex % 2) == 0) {
						solution[row][col] = (byte)(header[digitIndex / 2] >>> 4);
					} else {
						solution[row][col] = (byte)(header[digitIndex / 2] & 0x0F);
					}
					digitIndex++;
				}
			}
			for (int row = 0; row < 9; row++) {
				// Bit 15 is column 0, and the bits go rightward, so only the top nine bits count.
				// A set bit stores 1 in cellStates. A clear bit stores 0 and counts as a blank.
				int bit = 0x8000;
				for (int col = 0; col < 9; col++) {
					if ((rowMasks[row] & bit) == bit) {
						cellStates[row][col] = 1;

					} else {
						cellStates[row][col] = 0;
						emptyCells++;
					}
					bit >>= 1;
				}
			}
		} catch (Exception ex) {
		} finally {
			try {
				stream.close();
				System.gc();
			} catch (Exception ex) {
			}
		}
		return true;
	}

	/**
	 * The layout is puzzleId, elapsedSeconds and emptyCells as ints, then solution, cellStates and
	 * values at 81 bytes each in row order, then 729 pencil mark bytes: 984 bytes in all.
	 * load reads in exactly this order. Returns null on an IOException.
	 */
	public final byte[] toBytes() {
		try {
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(outStream);
			out.writeInt(puzzleId);
			out.writeInt(elapsedSeconds);
			out.writeInt(emptyCells);
			for (int row = 0; row < 9; row++) {
				for (int col = 0; col < 9; col++) {
					out.writeByte(solution[row][col]);
				}
			}
			for (int row = 0; row < 9; row++) {
				for (int col = 0; col < 9; col++) {
					out.writeByte(cellStates[row][col]);
				}
			}
			for (int row = 0; row < 9; row++) {
				for (int col = 0; col < 9; col++) {
					out.writeByte(values[row][col]);
				}
			}
			for (int row = 0; row < 9; row++) {
				for (int col = 0; col < 9; col++) {
					for (int layer = 0; layer < 9; layer++) {
						out.writeByte(candidates[row][col][layer]);
					}
				}
			}
			byte[] data = outStream.toByteArray();
			out.close();
			return data;
		} catch (IOException ex) {
		}
		return null;
	}

	/**
	 * The timer marks, the undo snapshot, selection and the undo and hint counters are not saved,
	 * so they come back as their reset or current values. If data ends early, everything after the last
	 * complete read stays zero.
	 */
	public final void load(byte[] data) {

		try {

			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			emptyCells = 0;
			hasPendingEdit = false;
			previousNoteMode = false;
			baseSeconds = 0;
			undoCount = 0;
			hintCount = 0;
			elapsedSeconds = 0;
			puzzleId = in.readInt();
			elapsedSeconds = in.readInt();
			emptyCells = in.readInt();
			// The grids are reallocated only after the three ints are read, so a failure there
			// keeps the previous grids.
			allocateGrids();
			for (int row = 0; row < 9; row++) {
				for (int col = 0; col < 9; col++) {
					solution[row][col] = in.readByte();
				}
			}
			for (int row = 0; row < 9; row++) {
				for (int col = 0; col < 9; col++) {
					cellStates[row][col] = in.readByte();
				}
			}
			for (int row = 0; row < 9; row++) {
				for (int col = 0; col < 9; col++) {
					values[row][col] = in.readByte();
				}
			}
			for (int row = 0; row < 9; row++) {
				for (int col = 0; col < 9; col++) {
					for (int layer = 0; layer < 9; layer++) {
						candidates[row][col][layer] = in.readByte();
					}
				}
			}
			in.close();
		} catch (IOException ex) {
		}
	}
}
