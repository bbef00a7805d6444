/*
 * Freight subtype keyed by an integer yield and labelled "(yield N)". Equality and hash use only
 * the yield, so two instances built with 3 are equal and both hash to 3.
 */
package diaspora.freight;

public class RawResourceFreightSubType
extends FreightSubType {
    private final int yield;

    public RawResourceFreightSubType(int yield) {
        super("(yield " + yield + ")");
        this.yield = yield;
    }

    public int getYield() {
        return yield;
    }

    @Override
    public int hashCode() {
        return yield;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof RawResourceFreightSubType) {
            return (((RawResourceFreightSubType) o).yield == yield);
        }
        return false;
    }

}
