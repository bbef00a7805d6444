/*
 * Keeps time in millans, mapped linearly from wall-clock time through an anchor pair
 * (epochTimeInMillans at epochTimeInMillis) and a rate in millans per 5 ms. Rate changes and
 * releases re-anchor at the current moment, so readings stay continuous. While any PauseLock is
 * held, reads return a frozen snapshot. A background thread checks system time every second and
 * re-anchors when the time jumps forward more than 10 s. Listeners are notified after the lock is
 * released.
 */
package diaspora.time;

import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

public class DefaultDiasporaClock implements DiasporaClock {
	private CopyOnWriteArrayList<ClockRateListener> listeners = new CopyOnWriteArrayList<ClockRateListener>();

	private long epochTimeInMillans;
	private long epochTimeInMillis;
	/**
	 * At rate 10, one millisecond of real time adds 10/5 = 2 millans.
	 */
	private int millansPer5Millisecond = 1;

	private boolean paused = false;
	private long pausedTimeInMillans;

	/**
	 * Last system time seen by verifySystemTime; each new reading is compared against it to detect
	 * jumps.
	 */
	private long verifiedSystemTimeMillis = System.currentTimeMillis();

	private final ReentrantLock lock = new ReentrantLock(false);

	/**
	 * Set under the lock when a system time jump is seen; listeners are told once the lock is free.
	 */
	private boolean jumpDetected = false;

	/**
	 * The distinct PauseLocks currently holding the clock; the clock runs only when this list is
	 * empty.
	 */
	private LinkedList<PauseLock> pauseLocks = new LinkedList<PauseLock>();

	private final PauseLock defaultPauseLock = new PauseLock("paused");

	/**
	 * Default construction
	 */
	public DefaultDiasporaClock() {
		this(0);
	}

	/**
	 * Construct with an external epoch
	 * @param epochTimeInMillans
	 */
	public DefaultDiasporaClock(long epochTimeInMillans) {
		this.epochTimeInMillans = epochTimeInMillans;
		this.epochTimeInMillis = System.currentTimeMillis();
		verifiedSystemTimeMillis = epochTimeInMillis;
		// Each constructed clock starts its own verifier thread, which loops for the life of the
		// process.
		new Thread(new SystemTimeVerifier(), "SystemTime Verifier").start();
	}

	@Override
	public void resetEpoch() {
		lock.lock();
		try {
			this.epochTimeInMillis = System.currentTimeMillis();
			// While paused, reads still return the frozen value, and release re-anchors from that
			// value.
			this.epochTimeInMillans = 0;
		} finally {
			lock.unlock();
		}
	}

	@Override
	public long getTimeInMillans() {
		lock.lock();
		try {
			if (paused) {
				return pausedTimeInMillans;
			}

			long timeInMillis = System.currentTimeMillis();
			verifySystemTime(timeInMillis);

			// Multiplying before dividing keeps precision: 3000 ms since the epoch at rate 2 adds
			// 3000*2/5 = 1200 millans.
			return epochTimeInMillans + ((timeInMillis - epochTimeInMillis) * millansPer5Millisecond) / 5;
		} finally {
			lock.unlock();
			// Runs after unlock so that jump listeners are called outside the lock.
			notifyAfterJump();
		}
	}

	@Override
	public void setRate(int millansPer5Millisecond) {
		lock.lock();
		try {
			if (paused) {
				// While paused, only the rate is stored; release re-anchors from the frozen time,
				// so the new rate applies from that point.
				this.millansPer5Millisecond = millansPer5Millisecond;
			} else {
				long timeInMillis = System.currentTimeMillis();
				verifySystemTime(timeInMillis);
				// Time accrued at the old rate is folded into the epoch before the switch, so the
				// reading does not jump. At rate 1, 5000 ms after the anchor, switching to rate 4
				// sets epochTimeInMillans to 1000 and the anchor to now.
				epochTimeInMillans += ((timeInMillis - epochTimeInMillis) * this.millansPer5Millisecond) / 5;
				this.epochTimeInMillis = timeInMillis;
				this.millansPer5Millisecond = millansPer5Millisecond;
			}
		} finally {
			lock.unlock();
		}
		// Listeners run outside the lock, so a listener that reads the clock, as
		// DefaultTaskManager does, does not call back while this lock is held.
		for (ClockRateListener listener : listeners) {
			listener.clockRateChanged();
		}
	}

	@Override
	public void pause() {
		pause(defaultPauseLock);
	}

	@Override
	public void pause(PauseLock pauseLock) {
		lock.lock();
		try {
			// A lock that is already present is not added twice, so one release undoes any number
			// of pauses made with the same lock.
			if (!pauseLocks.contains(pauseLock)) {
				pauseLocks.add(pauseLock);
			}

			if (!paused) {
				// The reentrant lock lets this read the time while the lock is held; the snapshot
				// is taken before paused is set.
				pausedTimeInMillans = getTimeInMillans();

				paused = true;
			}
		} finally {
			lock.unlock();
		}
		for (ClockRateListener listener : listeners) {
			listener.clockRateChanged();
		}
	}

	@Override
	public void release() {
		release(defaultPauseLock);
	}

	@Override
	public void release(PauseLock pauseLock) {
		lock.lock();
		try {
			// Releasing a lock that is not held changes nothing, but listeners are still notified.
			if (pauseLocks.contains(pauseLock)) {
				pauseLocks.remove(pauseLock);

				if (pauseLocks.size() == 0) {
					paused = false;
					// Time resumes from the frozen value, so the real time spent paused adds no
					// millans.
					epochTimeInMillans = pausedTimeInMillans;
					epochTimeInMillis = System.currentTimeMillis();
					pausedTimeInMillans = 0;
				}
			}
		} finally {
			lock.unlock();
		}

		for (ClockRateListener listener : listeners) {
			listener.clockRateChanged();
		}
	}

	/**
	 * Get the paused status.
	 *
	 * @return -- null, if not paused, otherwise a describing String
	 */
	@Override
	public String getPausedState() {
		lock.lock();
		try {
			if (!paused) {
				return null;
			}

			try {
				// Reports the reason of the earliest-added lock still held.
				PauseLock pauseLock = pauseLocks.getFirst();
				return "paused (" + pauseLock.getReason() + ")";
			} catch (NoSuchElementException e) {
			}
			return "paused (??)";

		} finally {
			lock.unlock();
		}
	}

	@Override
	public boolean isPaused() {
		lock.lock();
		try {
			return paused;
		} finally {
			lock.unlock();
		}
	}

	@Override
	public int getRate() {
		lock.lock();
		try {
			return millansPer5Millisecond;
		} finally {
			lock.unlock();
		}
	}

	@Override
	public void addClockRateListener(ClockRateListener listener) {
		listeners.add(listener);
	}

	@Override
	public void removeClockRateListener(ClockRateListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Get Millis until the supplied timeInMillans.  This will return 1000 if clock is paused.
	 *
	 * @param timeInMillans
	 * @return millis
	 */
	@Override
	public long getMillisUntil(long timeInMillans) {
		lock.lock();
		try {
			if (paused) {
				// While paused, no real delay reaches any target time, so a fixed 1000 ms recheck
				// is returned.
				return 1000;
			}

			// Inverse of the rate mapping: a target 100 millans ahead at rate 4 gives 100*5/4 =
			// 125 ms; a past target gives a negative value.
			return (timeInMillans - getTimeInMillans()) * 5 / millansPer5Millisecond;
		} finally {
			lock.unlock();
			notifyAfterJump();
		}
	}

	private void verifySystemTime(long timeInMillis) {
		lock.lock();
		try {
			// Only forward gaps over 10 s count as jumps; a backward change only updates the
			// recorded time.
			if (timeInMillis - verifiedSystemTimeMillis > 10000) {
				if (!paused) {
					// Millans are credited only up to the last verified reading, and the anchor
					// then moves to the new reading, so the skipped span adds nothing. With the
					// anchor at 90000, the last reading at 100000, now at 160000 and rate 5, the
					// clock adds 10000 millans and re-anchors at 160000.
					this.epochTimeInMillans += ((verifiedSystemTimeMillis - this.epochTimeInMillis) * this.millansPer5Millisecond) / 5;
					this.epochTimeInMillis = timeInMillis;
					verifiedSystemTimeMillis = timeInMillis;
					jumpDetected = true;
				} else {
					this.verifiedSystemTimeMillis = timeInMillis;
				}
			} else {
				this.verifiedSystemTimeMillis = timeInMillis;
			}
		} finally {
			lock.unlock();
			notifyAfterJump();
		}
	}

	private void notifyAfterJump() {
		// If an outer frame still holds the lock, that frame's own call after unlocking delivers
		// the notification.
		if (lock.isHeldByCurrentThread()) {
			return;
		}
		boolean jumped;
		lock.lock();
		try {
			jumped = jumpDetected;
			// The flag is read and cleared together, so each detected jump notifies listeners
			// once.
			jumpDetected = false;
		} finally {
			lock.unlock();
		}
		if (jumped) {
			for (ClockRateListener listener : listeners) {
				listener.clockRateChanged();
			}
		}
	}

	private final class SystemTimeVerifier implements Runnable {
		@Override
		public void run() {
			while (true) {
				verifySystemTime(System.currentTimeMillis());
				try {
					// An interrupt is ignored and the loop continues.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
			}
		}
	}
}
