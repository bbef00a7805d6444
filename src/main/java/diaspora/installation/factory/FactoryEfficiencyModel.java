package diaspora.installation.factory;

import diaspora.DiasporaContext;
import diaspora.renderer.Efficiency;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Tracks cumulative work efficiency
 */
public class FactoryEfficiencyModel {
					
	/**
	 * One Efficiency instance is reused and updated on each call, so callers holding it see later
	 * values.
	 */
	private final Efficiency efficiency = new Efficiency(0.0);
	private Efficiency overrideEfficiency = null;
	
	private DiasporaContext context;
	private double modulesUsed;
	private double modulesAvailable;
	private long workingDurationMillans;		
	private long blockedDurationMillans;
	private long blockedStartMillans;
	private final ReentrantLock lock = new ReentrantLock(false);										
	private long lastReductionMillans;
	
	/**
	 * Recorded durations are halved per this many millans elapsed since the last reduction.
	 */
	private static final double DISCOUNT_INTERVAL = 268435456d;

	public FactoryEfficiencyModel() {
		super();
	}

	public void init(DiasporaContext context) {
		this.context = context;
	}
	
	/**
	 * Closes any open blocked period, then adds this batch's duration and module counts to the
	 * running totals.
	 */
	public void startBatch(long usedModules, long availableModules, long durationMillans) {
		
		lock.lock();
		try {
			
			long now = context.getClock().getTimeInMillans();
			checkDiscount(now);
			
			// close any open blocked period
			if (blockedStartMillans > 0L) {
				// A blocked start at or after now is left open rather than producing a negative
				// duration.
				if (blockedStartMillans < now) {
					blockedDurationMillans = blockedDurationMillans + (now - blockedStartMillans);
					blockedStartMillans = 0L;
				}
			}
			
			workingDurationMillans += durationMillans;					
			modulesUsed += usedModules;
			modulesAvailable += availableModules;			
			
		} finally {
			lock.unlock();
		}
	}
				
	/**
	 * Divide the working and blocked durations by 2^x, where x is the number
	 * of discount intervals elapsed since the last reduction.
	 */
	private void checkDiscount(long now) {
		long period = now - lastReductionMillans;				
		// Nothing is discounted until a full interval has elapsed.
		if (period > DISCOUNT_INTERVAL) { 						
			// Divisor is 2 raised to the elapsed intervals, e.g. one and a half intervals divides
			// by about 2.83.
			double x = Math.pow(2d, period / (double)DISCOUNT_INTERVAL); // 2^x
			workingDurationMillans = (long) (workingDurationMillans / x);
			blockedDurationMillans = (long) (blockedDurationMillans / x);
			// scale the open blocked period as well
			if (blockedStartMillans > 0) {
				if (blockedStartMillans < now) {
					// The open blocked period is shortened by the same factor by moving its start
					// closer to now.
					blockedStartMillans = now - (long) ((now - blockedStartMillans) / x);
				}
			}
			lastReductionMillans = now;
		}		
	}

	/**
	 * Set the time when we started waiting for input
	 * @param startMillans
	 */
	public void setBlockedStartMillans(long startMillans) {
		lock.lock();
		try {			
			// only set the start time if it was previously unset or is earlier
			if (blockedStartMillans == 0 || startMillans < blockedStartMillans) {
				blockedStartMillans = startMillans;
			}		
		} finally {
			lock.unlock();
		}
	}
	
	/**
	 * Get the current efficiency, or the override if one is set.
	 * @return an efficiency measure, from 0 to 100%
	 */
	public Efficiency getEfficiency() {
		
		lock.lock();
		try {
			
			// An override is returned without applying the discount or recomputing.
			if (overrideEfficiency != null) {
				return overrideEfficiency;
			}
			
			long now = context.getClock().getTimeInMillans();
			checkDiscount(now); // discounts the totals if enough time has elapsed
			
			// Without working history, efficiency is 0 if any blocking was seen and 1 otherwise.
			if ((modulesAvailable == 0) || (workingDurationMillans == 0)) {
				if ((blockedDurationMillans > 0) || (blockedStartMillans > 0)) {
					efficiency.setEfficiency(0d);
				} else {
					efficiency.setEfficiency(1d);
				}
			} else {
				
				double totalBlockedMillans = this.blockedDurationMillans;
				if (blockedStartMillans > 0) {
					if (blockedStartMillans < now) {
						totalBlockedMillans += now - blockedStartMillans;
					}
				}
				
				// Efficiency is utilization-weighted working time over working plus blocked time,
				// e.g. 5 of 10 modules over 1000 working and 1000 blocked millans gives 500 / 2000
				// = 0.25.
				double utilization = modulesUsed / modulesAvailable;
				double performedDuration = utilization * workingDurationMillans;
				double demandedDuration =  workingDurationMillans + totalBlockedMillans;
				efficiency.setEfficiency(performedDuration / demandedDuration);
			}
			
			return efficiency;
			
		} finally {
			lock.unlock();
		}
	}

		
	/**
	 * Set an override efficiency value.
	 * 
	 * This value can be cleared by setting the parameter to null.
	 * 
	 * While set, the overriden efficiency will be returned regardless of the actual efficiency.
	 * 
	 * @param overrideEfficiency the override or null
	 */
	public void setEfficiency(Efficiency overrideEfficiency) {
		lock.lock();
		try {
			this.overrideEfficiency = overrideEfficiency;			
		} finally {
			lock.unlock();
		}		
	}
	
	/**
	 * The remaining accessors read and write state without taking the lock.
	 */
	public long getLastReductionMillans() {
		return lastReductionMillans;
	}

	public double getModulesUsed() {
		return modulesUsed;
	}

	public double getModulesAvailable() {
		return modulesAvailable;
	}

	public long getWorkingDurationMillans() {
		return workingDurationMillans;
	}

	public long getBlockedDurationMillans() {
		return blockedDurationMillans;
	}

	public long getBlockedStartMillans() {
		return blockedStartMillans;
	}

	public Efficiency getOverrideEfficiency() {
		return overrideEfficiency;
	}

	public void setModulesUsed(double modulesUsed) {
		this.modulesUsed = modulesUsed;
	}

	public void setModulesAvailable(double modulesAvailable) {
		this.modulesAvailable = modulesAvailable;
	}

	public void setWorkingDurationMillans(long workingDurationMillans) {
		this.workingDurationMillans = workingDurationMillans;
	}

	public void setBlockedDurationMillans(long blockedDurationMillans) {
		this.blockedDurationMillans = blockedDurationMillans;
	}

	public void setLastReductionMillans(long lastReductionMillans) {
		this.lastReductionMillans = lastReductionMillans;
	}

}
