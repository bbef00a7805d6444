/*
 * Little-endian helpers for BMP words and double words, plus the row padding used to size pixel
 * data.
 */
package diaspora.bitmap;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public class Util {

	/**
	 * Rounds up to the next multiple of 4. For 30 the remainder is 2, so the result is 30 + (4 -
	 * 2) = 32; a value of 32 is returned as is.
	 */
	public static int roundUp4 (int pixelWidth) {
		if (0 == pixelWidth % 4) {
			return pixelWidth;
		}
		// else round up to a multiple of 4
		return pixelWidth + (4 - pixelWidth % 4);
	}
	
	public static void writeDWORD (long value, byte[] dest, int offset) {
		// Writes the low byte first; only the lowest 32 bits of value reach dest.
		dest[offset++] = (byte) value; value >>= 8;
		dest[offset++] = (byte) value; value >>= 8;
		dest[offset++] = (byte) value; value >>= 8;
		dest[offset++] = (byte) value; value >>= 8;
	}
	
	public static void writeWORD (int value, byte[] dest, int offset) {
		dest[offset++] = (byte) value; value >>= 8;
		dest[offset++] = (byte) value; value >>= 8;
	}
	
	public static long readDWORD (InputStream is) throws IOException {
		// InputStream.read returns each data byte as 0 to 255, so no mask is needed before
		// shifting.
		long result = is.read ();
			result |= ((long)is.read ()) << 8;
			result |= ((long)is.read ()) << 16;
			result |= ((long)is.read ()) << 24;
		return result;
	}
	
	public static int readWORD (InputStream is) throws IOException {
		int result = is.read ();
			result |= is.read () << 8;
		return result;
	}
	
	public static long readDWORD (ByteBuffer bb) throws IOException {
		// ByteBuffer.get returns a signed byte, so & 0xFF stops 0xFF from becoming -1 and filling
		// the higher bits with ones.
		long result = bb.get () & 0xFF;
			result |= ((long)(bb.get () & 0xFF)) << 8;
			result |= ((long)(bb.get () & 0xFF)) << 16;
			result |= ((long)(bb.get () & 0xFF)) << 24;
		return result;
	}
	
	public static int readWORD (ByteBuffer bb) throws IOException {
		int result = bb.get () & 0xFF;
			result |= (bb.get () & 0xFF) << 8;
		return result;
	}
	
}
