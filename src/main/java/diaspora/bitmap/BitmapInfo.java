/*
 * Holds the 40-byte BMP info block as decoded fields and as raw bytes in buffer, which
 * Bitmap.write sends out unchanged. The field constructor encodes its values into buffer without
 * validating them. The stream constructor reads 40 bytes and decodes them in the same order.
 * Bitmap uses width, height and bitCount to size the pixel data.
 */
package diaspora.bitmap;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public class BitmapInfo {
	public static final int INFO_SZ = 40;
	/**
	 * DWORD fields are held as long and decoded as unsigned 32-bit values, so 0xFFFFFFFF decodes
	 * as 4294967295 rather than -1.
	 */
	private final long size;
	private final long width;
	private final long height;
	/**
	 * WORD fields fit in an int and decode as unsigned 16-bit values, from 0 to 65535.
	 */
	private final int planes;
	private final int bitCount;
	private final long compression;
	private final long sizeImage;
	private final long xPelsPerMeter;
	private final long yPelsPerMeter;
	private final long clrUsed;
	private final long clrImportant;
	private final byte[] buffer = new byte[INFO_SZ];

	public BitmapInfo (long size, long width, long height, int planes,
			int bitCount, long compression, long sizeImage,
			long xPelsPerMeter, long yPelsPerMeter, long clrUsed,
			long clrImportant) {
		super ();
		this.size = size;
		this.width = width;
		this.height = height;
		this.planes = planes;
		this.bitCount = bitCount;
		this.compression = compression;
		this.sizeImage = sizeImage;
		this.xPelsPerMeter = xPelsPerMeter;
		this.yPelsPerMeter = yPelsPerMeter;
		this.clrUsed = clrUsed;
		this.clrImportant = clrImportant;

		// Offsets: size 0, width 4, height 8, planes 12, bitCount 14, compression 16, sizeImage
		// 20, x and y resolution 24 and 28, clrUsed 32, clrImportant 36. Nine DWORDs and two WORDs
		// make 40 bytes.
		Util.writeDWORD (this.size, this.buffer, 0);
		Util.writeDWORD (this.width, this.buffer, 4);
		Util.writeDWORD (this.height, this.buffer, 8);
		Util.writeWORD (this.planes, this.buffer, 12);
		Util.writeWORD (this.bitCount, this.buffer, 14);
		Util.writeDWORD (this.compression, this.buffer, 16);
		Util.writeDWORD (this.sizeImage, this.buffer, 20);
		Util.writeDWORD (this.xPelsPerMeter, this.buffer, 24);
		Util.writeDWORD (this.yPelsPerMeter, this.buffer, 28);
		Util.writeDWORD (this.clrUsed, this.buffer, 32);
		Util.writeDWORD (this.clrImportant, this.buffer, 36);
	}
	
	public BitmapInfo (InputStream is) throws IOException {
		is.read (this.buffer);
		// Fields are read one after another from the wrapped buffer, so the order of these calls
		// must match the offsets the field constructor writes.
		ByteBuffer bb = ByteBuffer.wrap (this.buffer);
		this.size = Util.readDWORD (bb);
		this.width = Util.readDWORD (bb);
		this.height = Util.readDWORD (bb);
		this.planes = Util.readWORD (bb);
		this.bitCount = Util.readWORD (bb);
		this.compression = Util.readDWORD (bb);
		this.sizeImage = Util.readDWORD (bb);
		this.xPelsPerMeter = Util.readDWORD (bb);
		this.yPelsPerMeter = Util.readDWORD (bb);
		this.clrUsed = Util.readDWORD (bb);
		this.clrImportant = Util.readDWORD (bb);
	}
	
	/**
	 * @return the bitCount
	 */
	public int getBitCount () {
		return bitCount;
	}
	
	/**
	 * @return the clrImportant
	 */
	public long getClrImportant () {
		return clrImportant;
	}
	
	/**
	 * @return the clrUsed
	 */
	public long getClrUsed () {
		return clrUsed;
	}
	
	/**
	 * @return the compression
	 */
	public long getCompression () {
		return compression;
	}
	
	/**
	 * @return the height
	 */
	public long getHeight () {
		return height;
	}
	
	/**
	 * @return the planes
	 */
	public int getPlanes () {
		return planes;
	}
	
	/**
	 * @return the size
	 */
	public long getSize () {
		return size;
	}
	
	/**
	 * @return the sizeImage
	 */
	public long getSizeImage () {
		return sizeImage;
	}
	
	/**
	 * @return the width
	 */
	public long getWidth () {
		return width;
	}
	
	/**
	 * @return the xPelsPerMeter
	 */
	public long getXPelsPerMeter () {
		return xPelsPerMeter;
	}
	
	/**
	 * @return the yPelsPerMeter
	 */
	public long getYPelsPerMeter () {
		return yPelsPerMeter;
	}
	
	/**
	 * @return the buffer
	 */
	public byte[] getBuffer () {
		// Returns the internal array, so edits change the bytes Bitmap.write emits but not the
		// decoded fields.
		return buffer;
	}
	
	/**
	 * Debug dump of every decoded field, one per line.
	 */
	public String toString () {
		StringBuffer sb = new StringBuffer ();
		
		sb.append ("-=[ INFO ]=-\n");
		sb.append (String.format ("Size:         %d%n", this.size));
		sb.append (String.format ("Width:        %d%n", this.width));
		sb.append (String.format ("Height:       %d%n", this.height));
		sb.append (String.format ("Planes:       %d%n", this.planes));
		sb.append (String.format ("BitCount:     %d%n", this.bitCount));
		sb.append (String.format ("Compression:  %d%n", this.compression));
		sb.append (String.format ("SizeImage:    %d%n", this.sizeImage));
		sb.append (String.format ("xPels/m:      %d%n", this.xPelsPerMeter));
		sb.append (String.format ("yPels/m:      %d%n", this.yPelsPerMeter));
		sb.append (String.format ("clrUsed:      %d%n", this.clrUsed));
		sb.append (String.format ("clrImportant: %d%n", this.clrImportant));
		
		return sb.toString ();
	}
	
}
