package diaspora.faction;

/**
 * Broad kinds of faction group. Factions of convenience hold assets that belong to no real
 * power, and every fleet treats theirs as fair game.
 */
public enum GroupType
{
	Civilisation,
	/**
	 * The groups of this type are Privateer, Aegis and Abandoned.
	 */
	Convenience;
}
