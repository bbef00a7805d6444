/*
 * Immutable inputs that identify a generated galaxy: version, seed and system count, plus a
 * cluster extent derived from the count.
 */
package diaspora.galactic.generator;

public final class GalaxyGeneratorKey {
	private final int version;
	private final long seed;
	private final int totalSolarSystems;
	private final double clusterExtent;
	
	public GalaxyGeneratorKey(int version, long seed, int totalSolarSystems) {
		super();
		this.version = version;
		this.seed = seed;
		this.totalSolarSystems = totalSolarSystems;
		// sqrt corrects for two-dimensional volume
		this.clusterExtent = 3.5 * 20000 * Math.sqrt(totalSolarSystems);
	}

	public int getVersion() {
		return version;
	}

	public long getSeed() {
		return seed;
	}

	public int getTotalSolarSystems() {
		return totalSolarSystems;
	}
	
	public double getClusterExtent() {
		return clusterExtent;
	}

	public String getUID() {
		// Formats in hex: version 1, seed 255 and 100 systems give "1-FF-64". A negative seed
		// prints in two's complement, so -1 becomes FFFFFFFFFFFFFFFF.
		return String.format("%X-%X-%X", version, seed, totalSolarSystems);
	}
}
