package diaspora.freight;

/**
 * Told when a freight type's load falls below (added) or rises back over (removed) the alert
 * threshold of its store's limits.
 */
public interface FreightStoreAlertListener {
    /**
     * Both methods name the store and the type, so one listener can follow the alerts of many
     * stores.
     */
    void freightStoreLimitAlertAdded(FreightStore store, FreightType type);

    void freightStoreLimitAlertRemoved(FreightStore store, FreightType type);
}
