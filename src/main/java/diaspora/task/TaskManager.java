package diaspora.task;

import diaspora.DiasporaContext;

/**
 * Runs tasks by game time in millans or by real delay in milliseconds.
 */
public interface TaskManager {
	/**
	 * Init.
	 * @param context
	 */
	void init(DiasporaContext context);

	/**
	 * Execute -- run as soon as possible.
	 * @param runnable
	 */
	void execute(Runnable runnable);

	/**
	 * Schedule absolute time
	 *
	 * @param runnable
	 * @param timeInMillans
	 */
	void scheduleAbsolute(final Runnable runnable, final long timeInMillans);

	/**
	 * Schedule relative time
	 *
	 * @param runnable
	 * @param timeInMillans
	 */
	void scheduleRelative(final Runnable runnable, final long timeInMillans);

	/**
	 * Schedule real time
	 *
	 * @param delayInMillis
	 * @param runnable
	 */
	void scheduleReal(final Runnable runnable, final long delayInMillis);

	/**
	 * Clear all scheduled tasks.
	 */
	void clear();

	/**
	 * Stop the task manager.
	 */
	void dispose();

	/**
	 * Suspend .
	 */
	void suspend();

	/**
	 * Resume...
	 */
	void resume();
}
