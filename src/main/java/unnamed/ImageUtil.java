/*
 * Recolours a palette PNG held in memory. It walks the chunks to PLTE, overwrites its RGB triples
 * and recomputes that chunk's CRC-32 so decoders still accept the bytes.
 */
package unnamed;

public final class ImageUtil {

	// Rewrites a palette PNG in place: palette entry i takes colours[i] (0xRRGGBB), and the PLTE chunk's CRC is renewed.
	public static void recolor(byte[] png, int[] colours) {
		// Starts after the 8-byte PNG signature.
		int offset = 8;
		while (offset + 8 <= png.length) {
			int length = ((png[offset] & 0xFF) << 24) | ((png[offset + 1] & 0xFF) << 16) | ((png[offset + 2] & 0xFF) << 8) | (png[offset + 3] & 0xFF);
			if (png[offset + 4] == 'P' && png[offset + 5] == 'L' && png[offset + 6] == 'T' && png[offset + 7] == 'E') {
				// Stops at whichever runs out first, colours or palette entries. For example, a
				// 9-byte PLTE takes at most 3 colours.
				for (int i = 0; i < colours.length && i * 3 + 2 < length; i++) {
					png[offset + 8 + i * 3] = (byte) (colours[i] >> 16);
					png[offset + 8 + i * 3 + 1] = (byte) (colours[i] >> 8);
					png[offset + 8 + i * 3 + 2] = (byte) colours[i];
				}
				// The CRC covers the type and data but not the length, hence offset+4 and
				// length+4.
				int crc = crc(png, offset + 4, length + 4);
				for (int i = 0; i < 4; i++) {
					png[offset + 8 + length + i] = (byte) (crc >>> (24 - i * 8));
				}
				return;
			}
			// A chunk is 4 length bytes, 4 type bytes, its data and a 4-byte CRC, so the next
			// chunk starts length+12 bytes on.
			offset += length + 12;
		}
	}

	private static int crc(byte[] data, int start, int length) {
		int crc = 0xFFFFFFFF;
		for (int i = start; i < start + length; i++) {
			crc ^= data[i] & 0xFF;
			for (int bit = 0; bit < 8; bit++) {
				crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xEDB88320 : crc >>> 1;
			}
		}
		return ~crc;
	}
}
