/*
 * Immutable pair of a manufacturer name and a naming seed; getShipTypeClass picks one of four
 * naming styles from the seed modulo 4.
 */
package diaspora.storyline.classic.factions.interior;

public class ShipManufacturer
{
    private final String name;
    private final long namingSeed;

    public ShipManufacturer(String name, long namingSeed)
    {
        this.name = name;
        this.namingSeed = namingSeed;
    }

    public String getName()
    {
        return name;
    }

    public long getNamingSeed()
    {
        return namingSeed;
    }
}
