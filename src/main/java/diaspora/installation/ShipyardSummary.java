/*
 * Holds a shipyard's load and capacity, compared and ordered only by capacity. Two summaries with
 * equal capacity are equal even when their loads differ.
 */
package diaspora.installation;

public abstract class ShipyardSummary implements Comparable<ShipyardSummary> {
    public abstract long getShipyardLoad();

    public abstract long getShipyardCapacity();

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (o instanceof ShipyardSummary) {
            return ((ShipyardSummary) o).getShipyardCapacity() == getShipyardCapacity();
        } else {
            return false;
        }
    }

    @Override
    public int compareTo(ShipyardSummary that) {
        return Long.compare(this.getShipyardCapacity(), that.getShipyardCapacity());
    }
}
