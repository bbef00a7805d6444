/*
 * Shared millans constants and a formatter that prints a time as six hex fields: 16 bits from bit
 * 40, then five bytes.
 */
package diaspora.time;

/**
 * Some time methods to share across packages
 */
public final class TimeUtil {

	public static final long DIAN_MILLANS   = (long)   1 << 24;
	public static final long YAN_MILLANS    = (long)   1 << 32;

	private TimeUtil() {}

	public static String timeToString(long timeInMillans) {
		// For example, 0x0102030405 prints 0000.01:02:03.04:05; bits above 55 are dropped.
		return String.format("%04x.%02x:%02x.%02x:%02x.%02x",
				     (timeInMillans >> 40) & 0x0ffff,
				     (timeInMillans >> 32) & 0xff,
				     (timeInMillans >> 24) & 0x0ff,
				     (timeInMillans >> 16) & 0xff,
				     (timeInMillans >>  8) & 0xff,
				     (timeInMillans >>  0) & 0xff);
	}

}
