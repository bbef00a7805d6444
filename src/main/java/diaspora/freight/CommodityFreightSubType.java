package diaspora.freight;

/**
 * The subtype of ordinary freight: all commodity lots of a type are alike.
 */
public class CommodityFreightSubType
extends FreightSubType {
    public static final CommodityFreightSubType COMMODITY =
        new CommodityFreightSubType();

    private CommodityFreightSubType() {
        super("");
    }

    @Override
    public int hashCode() {
        // The private constructor leaves COMMODITY as the only instance; equality by class and a
        // fixed hash agree.
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CommodityFreightSubType;
    }
}
