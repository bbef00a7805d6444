package diaspora.freight;

import diaspora.faction.Faction;

/**
 * Builds the freight store limits a new player faction starts with.
 */
public final class FreightStoreLimitsUtil {
    /**
     * Limits without any rule: the store keeps whatever it is given and never trades or alerts.
     */
    public static final String UNLIMITED = "Unlimited";

    /**
     * Limits of the fleets that arrive at the start: they keep supplies, munitions and products
     * in fixed shares of their hold, import them up to those shares and alert when supplies run
     * low.
     */
    public static final String SEED = "Seed";

    /**
     * Limits of a hub: every type may be imported up to a share of the hold and exported above
     * half of it.
     */
    public static final String HUB = "Hub";

    /**
     * All in ‱ of the store's capacity: 500 is 5%, 300 is 3%, 200 is 2%.
     */
    private static final int SEED_SUPPLIES_BP = 500;
    private static final int SEED_MUNITIONS_BP = 300;
    private static final int SEED_PRODUCTS_BP = 200;
    /**
     * In ‱ of the supplies limit: 2500 is a quarter of 5%, so an alert fires below 1.25% of
     * capacity.
     */
    private static final int SUPPLIES_ALERT_BP = 2500;
    /**
     * 1% of capacity per type.
     */
    private static final int HUB_BP = 100;

    private FreightStoreLimitsUtil() {
    }

    /**
     * Adds the starting limits to the faction, keeping any it already has under the same names.
     */
    public static void initPlayerFaction(Faction faction) {
        // Each name is checked separately, so running this on a loaded faction keeps any limits
        // the player has edited.
        if (faction.getFreightStoreLimits(UNLIMITED) == null) {
            faction.addFreightStoreLimits(UNLIMITED, new FreightStoreLimits());
        }
        if (faction.getFreightStoreLimits(SEED) == null) {
            faction.addFreightStoreLimits(SEED, createSeedLimits());
        }
        if (faction.getFreightStoreLimits(HUB) == null) {
            faction.addFreightStoreLimits(HUB, createHubLimits());
        }
    }

    private static final FreightStoreLimits createSeedLimits() {
        FreightStoreLimits limits = new FreightStoreLimits();
        for (FreightType type : FreightType.values()) {
            switch (type.getFreightClass()) {
            case SUPPLIES:
                limits.setBPLimit(type, SEED_SUPPLIES_BP);
                // A threshold of the whole limit means the store imports whenever the load is
                // below the limit.
                limits.setBPImportThreshold(type, FreightStoreLimits.BP);
                limits.setBPAlertThreshold(type, SUPPLIES_ALERT_BP);
                break;
            case MUNITIONS:
                limits.setBPLimit(type, SEED_MUNITIONS_BP);
                limits.setBPImportThreshold(type, FreightStoreLimits.BP);
                break;
            case PRODUCTS:
                limits.setBPLimit(type, SEED_PRODUCTS_BP);
                limits.setBPImportThreshold(type, FreightStoreLimits.BP);
                break;
            // Other classes get no rule: no limit, no imports and no alerts.
            default:
                break;
            }
        }
        return limits;
    }

    private static final FreightStoreLimits createHubLimits() {
        FreightStoreLimits limits = new FreightStoreLimits();
        for (FreightType type : FreightType.values()) {
            limits.setBPLimit(type, HUB_BP);
            // Imports below half of the 1% share and exports above half. With equal thresholds,
            // the store settles at 0.5% of capacity per type.
            limits.setBPImportThreshold(type, FreightStoreLimits.BP / 2);
            limits.setBPExportThreshold(type, FreightStoreLimits.BP / 2);
        }
        return limits;
    }
}
