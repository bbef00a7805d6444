package diaspora.faction.diplomacy;

/**
 * The list of coded diplomatic events
 *
 */
public enum DiplomaticEventType
{
	/**
	 * Order matters to any code that uses ordinal values; add new types at the end.
	 */
	Hostilities,
	CombatConclusion,
	ViolationNeutralZone,
	Commerce,
  ForeignAid
}
