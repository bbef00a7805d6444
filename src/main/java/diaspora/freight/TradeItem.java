/*
 * Immutable trade line holding freight type, optional subtype, volume and price per unit. Its
 * description is fixed at construction from the type's string alone, so the subtype never appears
 * in it.
 */
package diaspora.freight;

public class TradeItem {
    private final FreightType type;
    private final FreightSubType subtype;
    private final String description;
    private final long volume;
    private final long pricePerUnit;

    public TradeItem(
                      FreightType type,
                      long volume, 
                      long pricePerUnit) {
        // The subtype is null when none is given; callers of getSubType must allow for that.
        this(type, null, volume, pricePerUnit);
    }

    public TradeItem(
                      FreightType type,
                      FreightSubType subtype,
                      long volume, 
                      long pricePerUnit) {
        this.type = type;
        this.subtype = subtype;
        this.volume = volume;
        this.pricePerUnit = pricePerUnit;
        // Requires a non-null type, since toString is called on it here.
        this.description = type.toString();
    }

    public String getDescription() {
        return description;
    }

    public FreightType getType() {
        return type;
    }

    public FreightSubType getSubType() {
        return subtype;
    }

    public long getVolume() {
        return volume;
    }

    public long getPricePerUnit() {
        return pricePerUnit;
    }
    
    @Override
    public String toString() {
        return description;
    }
}
