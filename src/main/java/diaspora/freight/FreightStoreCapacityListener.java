package diaspora.freight;

/**
 * Told when a freight store's space changes: the load of one type, or the store's capacity.
 */
public interface FreightStoreCapacityListener {
    /**
     * The load of the given type has changed, so space may have been freed or taken.
     */
    void freightStoreCapacityChanged(FreightStore freightStore, FreightType freightType);

    /**
     * The capacity of the whole store has changed.
     */
    void freightStoreCapacityChanged(FreightStore freightStore);
}
