package diaspora.hardpoint;

public final class HardpointUtil {
	private HardpointUtil() {}

	/**
	 * Minimum number of hull modules needed for the given inner volume.
	 */
	public static long getMinimumHullModules(long innerVolume) {
		// Inverse of getHardpointVolume: volume 10 needs (10/5)² = 4 modules.
		return (long) Math.ceil(Math.pow(innerVolume / 5.0, 2.0));
	}
	
	public static long getHardpointVolume(long moduleCount) {
		// Volume is five times the square root of the module count, rounded down: 4 modules give
		// 10, 5 give 11.
		return (long) Math.floor(5.0 * Math.sqrt((double) moduleCount));
	}
}
