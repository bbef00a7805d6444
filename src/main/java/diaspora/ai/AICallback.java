package diaspora.ai;

/**
 * A callback used in the multi-threaded AIs.  This AI attempts to do short work in its call function
 * and return as soon as possible, and as little extra work is required is used to ensure that
 * AICallback's with nothing to do wont slow the system.  The call function
 * is guarenteed to be in the context of the big lock, meaning it is safe to modify the state of the world
 * from the call function.
 */
public interface AICallback {

  /**
   * Perform the AIs next tick.  If true, the ai will remain active and callback will be called on the next tick.
   * If false the ai will be disposed.
   */
  public boolean tick(long now);
}
