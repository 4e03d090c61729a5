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

	public int blankCount;

	public long startTime;

	public long elapsedTime;

	public int moveCount;

	public int hintCount;

	public int undoCount;

	public int errorCount;

	private int puzzleId;

	public boolean solved;

	public byte[][] givens;

	public byte[][] candidates;

	public byte[][] userValues;

	public byte[][][] pencilMarks;

	public int selectedRow = -1;

	public int selectedCol = -1;

	public byte cursorRow;

	public byte cursorCol;

	public boolean pencilHidden;

	public boolean loaded;

	public byte[] scratch = new byte[9];

	Random random;

	public Board() {
		random = new Random();
	}

	public final int getPuzzleId() {
		return puzzleId;
	}

	private void allocateGrids() {
		givens = new byte[9][9];
		candidates = new byte[9][9];
		userValues = new byte[9][9];
		pencilMarks = new byte[9][9][9];
	}

	/**
	 * puzzleId encodes both file and slot. For example, 157 reads slot 57 of medium.set. Only
	 * out-of-range ids return false; a failed read still returns true with the grids partly filled
	 * or all zero.
	 */
	public final boolean loadPuzzle(int puzzleId) {
		if ((puzzleId < 0) || (puzzleId >= (GameConfig.difficultyFiles.length * 100))) {
			return false;
		}
		this.puzzleId = puzzleId;
		blankCount = 0;
		loaded = false;
		solved = false;
		errorCount = 0;
		undoCount = 0;
		hintCount = 0;
		moveCount = 0;
		DataInputStream stream = null;
		int mask = 0x8000;
		// Each record is 59 bytes. The first 41 pack 81 givens two per byte, high nibble first,
		// leaving the last low nibble unused. The next 18 hold nine 16-bit row masks, low byte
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
				header[i] = (stream.readUnsignedByte());
			}
			for (int i = 0; i < 9; i++) {
				rowMasks[i] = (header[41 + (i << 1) + 1] << 8) + header[41 + (i << 1)];
			}
			int i3 = 0;
			for (int row = 0; row < 9; row++) {
				for (int col = 0; col < 9; col++) {
					if ((i3 % 2) == 0) {
						givens[row][col] = (byte)(header[i3 / 2] >>> 4);
					} else {
						givens[row][col] = (byte)(header[i3 / 2] & 0x0F);
					}
					i3++;
				}
			}
			for (int row = 0; row < 9; row++) {
				// Bit 15 is column 0, and the bits go rightward, so only the top nine bits count.
				// A set bit stores 1 in candidates. A clear bit stores 0 and counts as a blank.
				int bit = mask;
				for (int col = 0; col < 9; col++) {
					if ((rowMasks[row] & bit) == bit) {
						candidates[row][col] = 1;

					} else {
						candidates[row][col] = 0;
						blankCount++;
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
	 * The layout is puzzleId, moveCount and blankCount as ints, then givens, candidates and
	 * userValues at 81 bytes each in row order, then 729 pencil mark bytes: 984 bytes in all.
	 * restoreState reads in exactly this order. Returns null on an IOException.
	 */
	public final byte[] saveState() {
		try {
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(outStream);
			out.writeInt(puzzleId);
			out.writeInt(moveCount);
			out.writeInt(blankCount);
			for (int row = 0; row < 9; row++) {
				for (int col = 0; col < 9; col++) {
					out.writeByte(givens[row][col]);
				}
			}
			for (int row = 0; row < 9; row++) {
				for (int col = 0; col < 9; col++) {
					out.writeByte(candidates[row][col]);
				}
			}
			for (int row = 0; row < 9; row++) {
				for (int col = 0; col < 9; col++) {
					out.writeByte(userValues[row][col]);
				}
			}
			for (int row = 0; row < 9; row++) {
				for (int col = 0; col < 9; col++) {
					for (int layer = 0; layer < 9; layer++) {
						out.writeByte(pencilMarks[row][col][layer]);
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
	 * Elapsed time, selection and the error, undo and hint counters are not saved, so they come
	 * back as their reset or current values. If data ends early, everything after the last
	 * complete read stays zero.
	 */
	public final void restoreState(byte[] data) {

		try {

			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			blankCount = 0;
			loaded = false;
			solved = false;
			errorCount = 0;
			undoCount = 0;
			hintCount = 0;
			moveCount = 0;
			puzzleId = in.readInt();
			moveCount = in.readInt();
			blankCount = in.readInt();
			// The grids are reallocated only after the three ints are read, so a failure there
			// keeps the previous grids.
			allocateGrids();
			for (int row = 0; row < 9; row++) {
				for (int col = 0; col < 9; col++) {
					givens[row][col] = in.readByte();
				}
			}
			for (int row = 0; row < 9; row++) {
				for (int col = 0; col < 9; col++) {
					candidates[row][col] = in.readByte();
				}
			}
			for (int row = 0; row < 9; row++) {
				for (int col = 0; col < 9; col++) {
					userValues[row][col] = in.readByte();
				}
			}
			for (int row = 0; row < 9; row++) {
				for (int col = 0; col < 9; col++) {
					for (int layer = 0; layer < 9; layer++) {
						pencilMarks[row][col][layer] = in.readByte();
					}
				}
			}
			in.close();
		} catch (IOException ex) {
		}
	}
}
