package diaspora.freight;

/**
 * Distinguishes lots of one freight type that must not be mixed, such as raw resources of
 * different yields or xenotech of different origins. Subclasses define equality.
 */
public abstract class FreightSubType {
    /**
     * Also what toString returns, so anything printing a subtype shows this text.
     */
    private final String description;

    /**
     * No equals here. Unless a subclass overrides it, two lots differ by identity.
     */
    protected FreightSubType(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return description;
    }
}
