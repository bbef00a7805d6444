package diaspora.destructable;

/**
 * Represents entities that can be destroyed.
 */
public interface Destructable {

    /**
     * Marks this destructable as having been destroyed.
     */
    public void destroy();

    /**
     * @return true if this destructable has been destroyed.
     */
    public boolean isDestroyed();
}
