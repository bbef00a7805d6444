package diaspora.ai;

/**
 * An AI registered with the AIManager: one node of the manager's ring, ticked through its
 * callback. An AI is disposed at the request of its owner; the manager then drops it on its next
 * sweep and marks it destroyed.
 */
public class ActiveAI {
	/**
	 * The AI's work; guarded, like the ring links, by the BigLock.
	 */
	final AICallback callback;

	/**
	 * Ring links; like the callback, guarded by the BigLock.
	 */
	ActiveAI next;
	ActiveAI prev;

	/**
	 * Both flags are volatile so they can be read without taking the BigLock.
	 */
	volatile boolean destroyed = false;

	private volatile boolean disposed = false;

	ActiveAI(AICallback callback) {
		this.callback = callback;
	}

	/**
	 * Asks the manager to stop ticking this AI; it is removed on the next sweep.
	 */
	public void dispose() {
		// Only marks the AI; it stays in the ring until the manager's next sweep.
		disposed = true;
	}

	/**
	 * @return true once dispose has been called
	 */
	public boolean isDisposed() {
		return disposed;
	}

	/**
	 * @return true once the manager has removed this AI from its ring
	 */
	public boolean isDestroyed() {
		return destroyed;
	}
}
