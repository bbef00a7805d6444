package diaspora.faction.diplomacy.news;

/**
 * What a news item is about.
 */
public enum NewsCategory {
	/**
	 * Events that concern the cluster as a whole.
	 */
	Cluster,
	/**
	 * Wars, incursions and the fall of factions.
	 */
	Conflict,
	/**
	 * Legislation and changes of government.
	 */
	Politics;
}
