package diaspora.freight;

/**
 * The class that groups freight types in the views; each class has its own colours.
 */
public enum FreightClass {
    /**
     * Declaration order is the ordinal order used by values() and compareTo.
     */
    RAW_RESOURCES("Raw Resources"),
    REFINED_RESOURCES("Refined Resources"),
    AGRICULTURE("Agriculture"),
    CHEMICALS("Chemicals"),
    MATERIALS("Materials"),
    COMPONENTS("Components"),
    PRODUCTS("Products"),
    MUNITIONS("Munitions"),
    SUPPLIES("Supplies"),
    XENOTECH("Xenotech"),
    MERCHANDISE("Merchandise"),
    LIVE("Live");

    private final String description;

    private FreightClass(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        // Shows the readable description, e.g. "Raw Resources" rather than RAW_RESOURCES.
        return description;
    }
}
