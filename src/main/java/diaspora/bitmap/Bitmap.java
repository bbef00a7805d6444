/*
 * Loads a BMP image as a 14-byte file header, a 40-byte info block and raw pixel bytes, and writes
 * those three parts back out in the same order. Only 24-bit images are read; the other bit counts
 * throw.
 */
package diaspora.bitmap;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;

public class Bitmap {

	
	protected BitmapFileHeader header;
	protected BitmapInfo info;
	protected byte[] pixelData;
	
	public Bitmap (String fileName) throws FileNotFoundException, 
		IOException {
		this (new File (fileName));
	}
	
	public Bitmap (File file) throws FileNotFoundException, IOException {
		this (new ByteArrayInputStream (Files.readAllBytes (file.toPath ())));
	}
	
	public Bitmap (BitmapFileHeader header, BitmapInfo info, 
			byte[] pixelData) {
		this.header = header;
		this.info = info;
		this.pixelData = pixelData;
	}
	
	/**
	 * The parts are read in stream order: header, then info block, then the pixel data straight
	 * after them.
	 */
	public Bitmap (InputStream is) throws IOException {
		this.header = new BitmapFileHeader (is);
		this.info = new BitmapInfo (is);
		long size;

		switch (this.info.getBitCount ()) {
		case 1:
			throw new UnsupportedOperationException ("Not handling 1" +
					" bit bmps");
		case 4:
			throw new UnsupportedOperationException ("Not handling 4" +
					" bit bmps");
		case 8:
			throw new UnsupportedOperationException ("Not handling 8" +
					" bit bmps");
		case 24:
			// Each row takes 3 bytes per pixel, padded to a multiple of 4. A width of 10 gives 30,
			// rounded up to 32; times a height of 5, that is 160 bytes.
			size = 3 * this.info.getWidth ();
			size = Util.roundUp4 ((int) size);
			size *= this.info.getHeight ();
			this.readPixelData (is, size);
			break;
		default:
			throw new IllegalArgumentException (String.format 
					("Unknown bit count %d", this.info.getBitCount ()));
		}
	}
	
	protected void readPixelData (InputStream is, long size) throws IOException {
		// Java arrays are int-indexed, so a size above Integer.MAX_VALUE cannot be held.
		if (size > Integer.MAX_VALUE) {
			throw new IllegalArgumentException (String.format 
					("Data too large %d", size));
		}
		this.pixelData = new byte[(int) size];
		is.read (this.pixelData);
	}
	
	public String toString () {
		StringBuffer sb = new StringBuffer (String.format ("%s%n%s%n", 
				header, info));
		sb.append (String.format ("-=[ DATA (%d bytes) ]=-\n", 
				this.pixelData.length));
		return sb.toString ();
	}
	
	/**
	 * @return the header
	 */
	public BitmapFileHeader getHeader () {
		return header;
	}
	
	/**
	 * @return the info
	 */
	public BitmapInfo getInfo () {
		return info;
	}
	
	public void write (OutputStream os) throws IOException {
		// Writes the stored buffers as they are, so a bitmap read from a stream goes back out with
		// its original header bytes.
		os.write (this.header.getBuffer ());
		os.write (this.info.getBuffer ());
		os.write (this.pixelData);
	}

}
