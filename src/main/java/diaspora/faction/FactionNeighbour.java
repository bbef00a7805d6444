/*
 * Tallies how often another faction was found adjacent. It orders factions by descending
 * adjacency, and equality depends on faction identity.
 */
package diaspora.faction;

public class FactionNeighbour implements Comparable<FactionNeighbour> {
    private final Faction faction;
    private int adjacency;

    public FactionNeighbour(Faction faction) {
        this.faction = faction;
    }

    /**
     * Called once per adjacency found; the count starts at 0.
     */
    public void incAdjacency() {
        adjacency++;
    }

    public Faction getFaction() {
        return faction;
    }

    public int getAdjacency() {
        return adjacency;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof FactionNeighbour) {
            return ((FactionNeighbour) o).faction == this.faction;
        }
        return false;
    }

    @Override
    public int compareTo(FactionNeighbour rhs) {
        if (faction == rhs.faction) {
            return 0;
        }
        // Higher adjacency sorts first, so 5 comes before 2; different factions with equal counts
        // compare as 0.
        return Integer.compare(rhs.adjacency, adjacency);
    }

    @Override
    public String toString() {
        return String.format("(%s,%d)", faction.getName(), adjacency);
    }

}
