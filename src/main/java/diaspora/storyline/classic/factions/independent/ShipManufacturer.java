/*
 * Pairs a manufacturer's name with a seed; getShipTypeClass in IndependentNameFactory uses the
 * seed's last decimal digit to pick that manufacturer's type-class format.
 */
package diaspora.storyline.classic.factions.independent;

/**
 * Simple structure for a ship manufacturer
 */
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
