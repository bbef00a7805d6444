/*
 * Holds the 14-byte BMP file header both as decoded fields and as raw bytes in buffer, which
 * Bitmap.write sends out unchanged. One constructor checks that the type is BM and then encodes
 * the given fields into buffer. The other reads 14 bytes from a stream and decodes them.
 */
package diaspora.bitmap;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public class BitmapFileHeader {
	public static final int HEADER_SZ = 14;
	
	private final char[] type;
	private final long size;
	private final int reserved1;
	private final int reserved2;
	private final long offBits;
	private final byte[] buffer = new byte[HEADER_SZ];
	
	public BitmapFileHeader (char[] type, long size, int reserved1, int reserved2,
			long offBits) {
		super ();
		if (type.length != 2 || type[0] != 'B'|| type[1] != 'M') {
			throw new IllegalArgumentException (String.format 
					("Filetype %s is not BM", new String (type)));
		}
		this.type = type;
		this.size = size;
		this.reserved1 = reserved1;
		this.reserved2 = reserved2;
		this.offBits = offBits;
		
		// Layout: type at 0-1, size at 2-5, the two reserved words at 6-7 and 8-9, and offBits at
		// 10-13, all little-endian, for 14 bytes in total.
		this.buffer[0] = (byte) this.type[0];
		this.buffer[1] = (byte) this.type[1];
		Util.writeDWORD (this.size, this.buffer, 2);
		Util.writeWORD (this.reserved1, this.buffer, 6);
		Util.writeWORD (this.reserved2, this.buffer, 8);
		Util.writeDWORD (this.offBits, this.buffer, 10);
	}
	
	public BitmapFileHeader (InputStream is) throws IOException {
		is.read (this.buffer);
		// ByteBuffer defaults to big-endian, but Util reads single bytes and assembles them low
		// byte first, so the fields decode as little-endian.
		ByteBuffer bb = ByteBuffer.wrap (this.buffer);
		this.type = new char[] {(char) bb.get (), (char) bb.get ()};

		if (this.type[0] != 'B'|| this.type[1] != 'M') {
			throw new IllegalArgumentException (String.format 
					("Filetype %c%c is not BM", this.type[0], this.type[1]));
		}
		this.size = Util.readDWORD (bb);
		this.reserved1 = Util.readWORD (bb);
		this.reserved2 = Util.readWORD (bb);
		this.offBits = Util.readDWORD (bb);
	}
	
	/**
	 * @return the offBits
	 */
	public long getOffBits () {
		return offBits;
	}
	
	/**
	 * @return the reserved1
	 */
	public int getReserved1 () {
		return reserved1;
	}
	
	/**
	 * @return the reserved2
	 */
	public int getReserved2 () {
		return reserved2;
	}
	
	/**
	 * @return the size
	 */
	public long getSize () {
		return size;
	}
	
	/**
	 * @return the type
	 */
	public char[] getType () {
		return type;
	}
	
	/**
	 * @return the buffer
	 */
	public byte[] getBuffer () {
		// Returns the internal array itself, so any change to it alters what Bitmap.write emits.
		return buffer;
	}
	
	public String toString () {
		StringBuffer sb = new StringBuffer ();
		
		sb.append ("-=[ FILE HEADER ]=-\n");
		sb.append (String.format ("Type:      %c%c%n", this.type[0], this.type[1]));
		sb.append (String.format ("Size:      %d%n", this.size));
		sb.append (String.format ("Reserved1: %d%n", this.reserved1));
		sb.append (String.format ("Reserved2: %d%n", this.reserved2));
		sb.append (String.format ("OffBits:   %d%n", this.offBits));
		
		return sb.toString ();
	}
	
}
