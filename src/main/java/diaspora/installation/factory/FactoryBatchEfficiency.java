package diaspora.installation.factory;

/**
 * Records the most recent batch's utilization and length plus idle time since, giving a
 * time-weighted utilization.
 */
public class FactoryBatchEfficiency {

	private double batchUtilization = 0.0;	
	private long batchMillans = 0L;
	
	private long idleMillans = 0L;

	public FactoryBatchEfficiency() {
		super();
	}

	public void init() {
		batchUtilization = 0.0;
		batchMillans = 0L;
		idleMillans = 0L;		
	}
	
	public void setBatch(double batchUtilization, long batchMillans) {
		this.batchUtilization = batchUtilization;
		this.batchMillans = batchMillans;
	}
	
	public void setIdleMillans(long millans) {
		this.idleMillans = millans;
	}
	
	public void incIdleMillans(long millans) {
		this.idleMillans += millans;
	}
	
	public double getBatchUtilization() {
		return batchUtilization;
	}

	public long getIdleMillans() {
		return idleMillans;
	}
	
	public long getBatchMillans() {
		return batchMillans;
	}

	/**
	 * Get the batch efficiency
	 * 
	 * @return utilization during the most recent batch
	 */
	public double getUtilization() {
		long periodMillans = batchMillans + idleMillans;
		// With no batch and no idle time, zero is returned instead of dividing by zero.
		if (periodMillans == 0L) {
			return 0.0;
		}
		// Utilization is scaled by the batch's share of the period, e.g. 0.8 over 600 batch and
		// 200 idle millans gives 0.8 * 600 / 800 = 0.6.
		return batchUtilization * batchMillans / periodMillans;
	}

	/**
	 * Get the time period over which utilization is measured.
	 * 
	 * @return batch millins plus idle millans
	 */
	public long getUtilizationPeriodMillans() {			
		return idleMillans + batchMillans;
	}
	
}
