package diaspora.freight;

/**
 * Lot of one freight type and subtype with a volume in SCU. Items without a subtype are
 * commodities. A store that takes an item leaves in it the volume it could not take.
 */
public class FreightItem {
    private final FreightType type;
    private final FreightSubType subType;
    /**
     * Not final: a store leaves in it the volume it could not take, through the package-private
     * setVolume.
     */
    private long volume;
    private final String description;

    public FreightItem(FreightType type, long volume) {
        this(type, CommodityFreightSubType.COMMODITY, volume);
    }

    /**
     * A null subtype is taken as commodity.
     */
    public FreightItem(FreightType type, FreightSubType subType, long volume) {
        this.type = type;
        // Null becomes COMMODITY, so getSubType never returns null.
        this.subType = subType == null ? CommodityFreightSubType.COMMODITY : subType;
        this.volume = volume;
        String sub = this.subType.getDescription();
        // Built once: the type name, then a space and the subtype's description unless that
        // description is empty.
        this.description = sub.isEmpty() ? type.toString() : type.toString() + " " + sub;
    }

    public FreightType getType() {
        return type;
    }

    public FreightSubType getSubType() {
        return subType;
    }

    public long getVolume() {
        return volume;
    }

    void setVolume(long volume) {
        this.volume = volume;
    }

    /**
     * A new item of the same type and subtype with another volume.
     */
    public FreightItem partialCopy(long volume) {
        // Keeps the same subtype instance, which is never null.
        return new FreightItem(type, subType, volume);
    }

    /**
     * The type's name, followed by the subtype's label when it has one.
     */
    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return description;
    }
}
