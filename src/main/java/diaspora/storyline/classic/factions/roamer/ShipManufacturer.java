/*
 * Immutable pair of a manufacturer name and a long naming seed, both set at construction.
 */
package diaspora.storyline.classic.factions.roamer;

public class ShipManufacturer {
	private final String name;
	private final long namingSeed;

	public ShipManufacturer(String name, long namingSeed) {
		this.name = name;
		this.namingSeed = namingSeed;
	}

	public String getName() {
		return name;
	}

	public long getNamingSeed() {
		return namingSeed;
	}
}
