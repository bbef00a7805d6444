package diaspora.installation.factory;

import diaspora.DiasporaContext;
import diaspora.renderer.Utilization;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Tracks the share of time a factory spends working rather than idle between batches.
 */
public class FactoryUtilizationModel {

	/**
	 * One Utilization instance is reused and updated on each call.
	 */
	private final Utilization utilization = new Utilization(0.0);

	/**
	 * Must be set by init before startBatch or getUtilization, both of which read its clock.
	 */
	private DiasporaContext context;
	private long workDurationMillans;
	private long idleDurationMillans;
	/**
	 * Zero means no batch has run yet, so no idle time is counted from time zero.
	 */
	private long lastWorkEndMillans;
	private long lastReductionMillans;
	private final ReentrantLock lock = new ReentrantLock(false);

	/**
	 * Recorded durations are halved per this many millans elapsed since the last reduction.
	 */
	private static final double DISCOUNT_INTERVAL = 268435456d;

	public FactoryUtilizationModel() {
		super();
	}

	public void init(DiasporaContext context) {
		this.context = context;
	}

	/**
	 * Closes the idle period since the previous batch ended and records a batch of the given
	 * duration starting now.
	 */
	public void startBatch(long durationMillans) {
		lock.lock();
		try {
			long now = context.getClock().getTimeInMillans();
			checkDiscount(now);

			// The idle gap is counted only when the previous batch ended before now. A batch
			// queued while another still runs adds no idle time.
			if (lastWorkEndMillans > 0L && lastWorkEndMillans < now) {
				idleDurationMillans += now - lastWorkEndMillans;
			}

			workDurationMillans += durationMillans;
			// Batches queue back to back. With lastWorkEnd 100, now 80 and a duration of 50, the
			// new end is 150 and no idle time is added.
			lastWorkEndMillans = Math.max(now, lastWorkEndMillans) + durationMillans;
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Divide the work and idle durations by 2^x, where x is the number of discount intervals
	 * elapsed since the last reduction.
	 */
	private void checkDiscount(long now) {
		long period = now - lastReductionMillans;
		// Also fires on the first call once now exceeds one interval, since lastReductionMillans
		// starts at zero; the durations are still zero then.
		if (period > DISCOUNT_INTERVAL) {
			// Integer division would truncate, but period divided by a double keeps the fraction:
			// 1.5 intervals divide by 2^1.5, about 2.83.
			double x = Math.pow(2d, period / DISCOUNT_INTERVAL);
			workDurationMillans = (long) (workDurationMillans / x);
			idleDurationMillans = (long) (idleDurationMillans / x);
			lastReductionMillans = now;
		}
	}

	/**
	 * Work time already performed over work plus idle time, counting the open idle period since
	 * the last batch ended and leaving out the part of the current batch still to run.
	 * 
	 * @return a utilization measure, from 0 to 100%
	 */
	public Utilization getUtilization() {
		lock.lock();
		try {
			long now = context.getClock().getTimeInMillans();
			checkDiscount(now);

			double work = workDurationMillans;
			double idle = idleDurationMillans;
			if (lastWorkEndMillans > now) {
				// Removes the unrun tail of the current batch. With work 100 and the end 30
				// millans away, work counts as 70.
				work -= lastWorkEndMillans - now;
			} else if (lastWorkEndMillans > 0L) {
				idle += now - lastWorkEndMillans;
			}
			// Guards against a negative result after the discount has shrunk work below the
			// remaining tail.
			work = Math.max(0d, work);

			if (work + idle <= 0d) {
				utilization.setUtilization(0d);
			} else {
				utilization.setUtilization(work / (work + idle));
			}
			// The same shared instance every time, so a caller holding it sees later updates.
			return utilization;
		} finally {
			lock.unlock();
		}
	}

	/**
	 * The remaining accessors read state without taking the lock.
	 */
	public long getWorkDurationMillans() {
		return workDurationMillans;
	}


	public long getIdleDurationMillans() {
		return idleDurationMillans;
	}


	public long getLastWorkEndMillans() {
		return lastWorkEndMillans;
	}


	public long getLastReductionMillans() {
		return lastReductionMillans;
	}

	/**
	 * The setters restore a saved model.
	 */
	public void setWorkDurationMillans(long workDurationMillans) {
		this.workDurationMillans = workDurationMillans;
	}

	public void setIdleDurationMillans(long idleDurationMillans) {
		this.idleDurationMillans = idleDurationMillans;
	}

	public void setLastWorkEndMillans(long lastWorkEndMillans) {
		// Restoring 0 marks the model as never having run a batch.
		this.lastWorkEndMillans = lastWorkEndMillans;
	}

	public void setLastReductionMillans(long lastReductionMillans) {
		this.lastReductionMillans = lastReductionMillans;
	}

}
