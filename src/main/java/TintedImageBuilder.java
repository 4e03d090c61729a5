import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Makes a recoloured copy of an indexed PNG by rewriting entries of its PLTE chunk.
 */
public final class TintedImageBuilder {

	private final String path;

	private final byte[] tints;

	private final int tintCount;

	/**
	 * tints holds tintCount entries of four bytes each: palette index, red, green and blue, all
	 * read unsigned.
	 */
	public TintedImageBuilder(String path, byte[] tints, int tintCount) {
		this.path = path;
		this.tints = tints;
		this.tintCount = tintCount;
	}

	/**
	 * Returns null when the image is missing or cannot be decoded. The chunk's CRC-32 is computed
	 * here, as CLDC has no java.util.zip.
	 */
	public Image build() {
		try {
			InputStream stream = path.getClass().getResourceAsStream(path);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[256];
			int read;
			while ((read = stream.read(buffer)) > 0) {
				bytes.write(buffer, 0, read);
			}
			stream.close();
			byte[] png = bytes.toByteArray();
			// After the 8 byte signature each chunk is a length, a type, the data and a CRC over
			// type and data.
			int pos = 8;
			while (pos + 8 <= png.length) {
				int length = readInt(png, pos);
				if (png[pos + 4] == 'P' && png[pos + 5] == 'L' && png[pos + 6] == 'T' && png[pos + 7] == 'E') {
					for (int i = 0; i < tintCount; i++) {
						// Each palette entry is three bytes (red, green, blue), so index 5 starts
						// at data offset 15. The index must be below length / 3, the number of
						// entries in the chunk.
						int entry = pos + 8 + (tints[i * 4] & 0xFF) * 3;
						png[entry] = tints[i * 4 + 1];
						png[entry + 1] = tints[i * 4 + 2];
						png[entry + 2] = tints[i * 4 + 3];
					}
					// The CRC covers the 4 type bytes plus the data, so it starts at the type, pos
					// + 4, and runs for length + 4 bytes.
					int crc = crc32(png, pos + 4, length + 4);
					for (int i = 0; i < 4; i++) {
						// Written big-endian: the top byte goes first, at the byte just after the
						// data.
						png[pos + 8 + length + i] = (byte) (crc >>> (24 - 8 * i));
					}
					break;
				}
				// 12 is the length, type and CRC fields, 4 bytes each, around the data.
				pos += length + 12;
			}
			return Image.createImage(png, 0, png.length);
		} catch (Exception e) {
		}
		return null;
	}

	private static int readInt(byte[] data, int pos) {
		return ((data[pos] & 0xFF) << 24) | ((data[pos + 1] & 0xFF) << 16) | ((data[pos + 2] & 0xFF) << 8) | (data[pos + 3] & 0xFF);
	}

	private static int crc32(byte[] data, int start, int length) {
		int crc = -1;
		for (int i = start; i < start + length; i++) {
			crc ^= data[i] & 0xFF;
			for (int bit = 0; bit < 8; bit++) {
				// -(crc & 1) is all ones when the low bit is set and zero otherwise, so the
				// reflected polynomial is applied only on a 1 bit.
				crc = (crc >>> 1) ^ (0xEDB88320 & -(crc & 1));
			}
		}
		// CRC-32 starts from all ones and inverts the result at the end.
		return ~crc;
	}

}
