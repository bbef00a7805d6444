package diaspora.faction.diplomacy;

import diaspora.time.TimeUtil;

/**
 * The causes of a faction's opinion of another. Modifiers from single events fade back to zero
 * over time; those that stand for a lasting state are kept up by the controllers and do not fade.
 */
public enum OpinionModifierTrigger
{
	/**
	 * The flag decides whether OpinionModifier.decay touches a modifier at all. Non-fading ones
	 * keep their amount until a controller sets, increments or shrinks them.
	 */
	AidFriend("Aid to a friend", true),
	AidRival("Aid to a rival", true),
	Alliance("Alliance", false),
	AllianceLeave("Left alliance", true),
	Animosity("Animosity", false),
	BorderTension("Border tension", true),
	Commerce("Commerce", false),
	CommerceFriend("Commerce with a friend", true),
	CommerceRival("Commerce with a rival", true),
	CulturalInfluence("Cultural influence", false),
	Encroachment("Encroachment", false),
	ForeignAid("Foreign aid", false),
	Hostilities("Hostilities", true),
	HostilitiesVFriend("Hostilities against a friend", true),
	HostilitiesVNeutral("Hostilities against a neutral", true),
	HostilitiesVRival("Hostilities against a rival", true),
	Kindred("Kindred", false),
	MiningViolation("Mining violation", true),
	Mistrust("Mistrust", false),
	NonAggressionPact("Non-aggression pact", false),
	Proximity("Proximity", false),
	Rivalry("Rivalry", false),
	Tribute("Tribute", false),
	ViolationNeutralZone("Neutral zone violation", true);

	/**
	 * Game time over which a fading modifier moves one point towards zero.
	 */
	public static final long DECAY_PERIOD_MILLANS = 8 * TimeUtil.DIAN_MILLANS;

	private final String description;
	/**
	 * With a period of 8 DIAN_MILLANS, an untouched fading modifier of -3 reaches 0 after 24
	 * DIAN_MILLANS.
	 */
	private final boolean decaying;

	private OpinionModifierTrigger(String description, boolean decaying)
	{
		this.description = description;
		this.decaying = decaying;
	}

	/**
	 * Whether modifiers of this trigger fade back to zero over time.
	 */
	public boolean isDecaying()
	{
		return decaying;
	}

	@Override
	public String toString()
	{
		return description;
	}
}
