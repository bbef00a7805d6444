package diaspora.resource;

import diaspora.galactic.generator.ResourceZoneInitialConfiguration;

/**
 * A deposit of one resource in a planet, satellite or resource field. Yield (the quality of what
 * is mined) and abundance (how much can be mined each day) both run from 1 to 100.
 */
public class ResourceZone {
	/**
	 * SCU a day that each point of abundance allows to be extracted.
	 */
	public static final long DAILY_EXTRACTION_PER_ABUNDANCE = 10000L;

	private final String uid;
	private final ResourceType type;
	private final int yield;
	private final int abundance;

	public ResourceZone(ResourceZoneInitialConfiguration configuration) {
		this.uid = configuration.getUID();
		this.type = configuration.getType();
		this.yield = configuration.getYield();
		this.abundance = configuration.getAbundance();
	}

	public String getUID() {
		return uid;
	}

	public ResourceType getType() {
		return type;
	}

	public int getYield() {
		return yield;
	}

	public int getAbundance() {
		return abundance;
	}

	/**
	 * The most that all extraction in the zone can take in one day, in SCU.
	 */
	public long getMaxDailyExtraction() {
		// The int abundance is widened to long by the constant. Abundance 1 gives 10,000 SCU a
		// day, and 100 gives 1,000,000.
		return abundance * DAILY_EXTRACTION_PER_ABUNDANCE;
	}

	@Override
	public String toString() {
		// The type prints as its description through ResourceType.toString.
		return type + " (yield " + yield + ", abundance " + abundance + ")";
	}
}
