/*
 * Generated resource zone of one type under a parent object. Yield and abundance are clamped to
 * 1..100 on construction.
 */
package diaspora.galactic.generator;

import diaspora.resource.ResourceType;

public class ResourceZoneInitialConfiguration {
	private final String uid;
	private final ResourceType type;
	private final int yield;
	private final int abundance;

	/**
	 * Clamps to 1..100: 0 gives 1, 150 gives 100, 42 stays 42.
	 */
	private static final int bracket(int value) {
		if (value < 1) {
			return 1;
		} else if (value > 100) {
			return 100;
		} else {
			return value;
		}
	}
	
	public ResourceZoneInitialConfiguration(String parentUID, ResourceType type, int yield, int abundance) {
		super();
		// The UID is the parent UID, a slash and the type's string form, so it is unique per type
		// within one parent.
		this.uid = parentUID + "/" + type;
		this.type = type;
		this.yield = bracket(yield);
		this.abundance = bracket(abundance);
	}

	public String getUID() {
		return uid;
	}

	public int getAbundance() {
		return abundance;
	}

	/**
	 * Returns the same value as getAbundance, since the field never changes.
	 */
	public int getInitialAbundance() {
		return abundance;
	}

	public ResourceType getType() {
		return type;
	}

	public int getYield() {
		return yield;
	}
}
