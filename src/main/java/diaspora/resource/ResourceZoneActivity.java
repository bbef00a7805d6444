package diaspora.resource;

/**
 * The mining record of one resource zone: the total extracted from it and the share of its
 * maximum daily extraction taken on the latest day it was worked.
 */
public class ResourceZoneActivity {
	private double currentExtractionRate;
	private long extracted;

	public ResourceZoneActivity(double currentExtractionRate, long extracted) {
		this.currentExtractionRate = currentExtractionRate;
		this.extracted = extracted;
	}

	public double getCurrentExtractionRate() {
		return currentExtractionRate;
	}

	public long getExtracted() {
		return extracted;
	}

	/**
	 * Package-private, so only code in diaspora.resource updates the record. The amount adds to
	 * the total, while the rate replaces the previous one.
	 */
	void record(long amount, double rate) {
		extracted += amount;
		currentExtractionRate = rate;
	}
}
