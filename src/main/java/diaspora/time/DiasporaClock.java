package diaspora.time;

/**
 * Game clock counted in millans, with a rate that can change and pauses that nest.
 */
public interface DiasporaClock {
	/**
	 * Get Millis until the supplied timeInMillans.  This will return 1000 if clock is paused.
	 *
	 * @param timeInMillans
	 * @return millis
	 */
	long getMillisUntil(long timeInMillans);

	/**
	 * Get the current time.
	 *
	 * @return long
	 */
	long getTimeInMillans();

	/**
	 * Set the rate.
	 * @param millansPer5Millisecond
	 */
	void setRate(int millansPer5Millisecond);

	/**
	 * Get the rate.
	 *
	 * @return the rate
	 */
	int getRate();

	/**
	 * Reset the epoch.
	 */
	void resetEpoch();

	/**
	 * Pause the clock with a default reason of "paused", this is the same as pause(defaultPauseLock);
	 */
	void pause();

	/**
	 * Release this lock on the clock -- the same as release(defaultPauseLock);
	 */
	void release();

	/**
	 * Lock the clock.
	 *
	 * @param pauseLock PauseLock
	 */
	void pause(PauseLock pauseLock);

	/**
	 * Release this lock on the clock.
	 *
	 * @param pauseLock PauseLock
	 */
	void release(PauseLock pauseLock);

	/**
	 * Get the paused status.
	 *
	 * @return -- null, if not paused, otherwise a describing String
	 */
	String getPausedState();

	/**
	 * Determine if the clock is paused.
	 *
	 * @return -- true, if paused
	 */
	boolean isPaused();

	/**
	 * Add a ClockRateListener
	 * @param listener
	 */
	void addClockRateListener(ClockRateListener listener);

	/**
	 * Remove a ClockRateListener
	 * @param listener
	 */
	void removeClockRateListener(ClockRateListener listener);
}
