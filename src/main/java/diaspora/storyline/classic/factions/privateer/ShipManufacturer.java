/*
 * Immutable pair of a manufacturer name and the seed whose last digit selects its pattern in
 * getShipTypeClass.
 */
package diaspora.storyline.classic.factions.privateer;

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
