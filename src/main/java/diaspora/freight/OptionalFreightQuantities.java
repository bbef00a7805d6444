/*
 * Stores an optional Long quantity per FreightType position, where null means no quantity. The
 * backing array is only allocated when a non-null value is first stored.
 */
package diaspora.freight;

public class OptionalFreightQuantities {
    /**
     * Shared by all instances and returned as-is by getCopy while nothing is set, so writes into
     * that result affect every unset instance.
     */
    private static Long[] EMPTY =
        new Long[FreightType.values().length];
        
    private Long[] quantities;
    
    // Allocates the backing array on first use.
    private final Long[] quantities() {
        if (quantities == null) {
            quantities = new Long[EMPTY.length];
        }
        return quantities;
    }

    public Long get(int i) {
        if (quantities == null) {
            return null;
        }
        return quantities[i];
    }

    /**
     * Storing null on an unallocated instance returns early, so clearing never allocates; an index
     * outside the type count throws.
     */
    public void set(int i, Long v) {
        if (v == null) {
            if (quantities == null) {
                return;
            }
            quantities[i] = null;
        } else {
            quantities()[i] = v;
        }
    }

    public int length() {
        return EMPTY.length;
    }

    public Long[] getCopy() {
        if (quantities == null) {
            return EMPTY;
        }
        return quantities.clone();
    }
}
