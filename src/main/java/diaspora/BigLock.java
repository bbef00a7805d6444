package diaspora;

import java.util.concurrent.locks.ReentrantLock;

/**
 * The one lock shared by the game's model: the simulation threads, the task manager and the Swing
 * views take it before they read or change shared state. It is reentrant, so a holder may call
 * code that takes it again.
 */
public final class BigLock {
	/**
	 * Static, so every game in the process shares this one lock.
	 */
	private static final ReentrantLock lock = new ReentrantLock();

	/**
	 * No instances; the lock is reached only through getLock.
	 */
	private BigLock() {
	}

	/**
	 * @return the shared lock
	 */
	public static ReentrantLock getLock() {
		return lock;
	}
}
