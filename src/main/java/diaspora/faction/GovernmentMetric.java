package diaspora.faction;

/**
 * The measures of how a faction is governed, each from 0 to 100.
 */
public enum GovernmentMetric
{
	IndividualFreedom("Individual Freedom"),
	Participation("Participation"),
	RuleOfLaw("Rule of Law"),
	Secularism("Secularism");

	/**
	 * Every metric value is meant to lie in this range, both ends included.
	 */
	public static final int MIN_VALUE = 0;
	public static final int MAX_VALUE = 100;

	private final String displayName;

	private GovernmentMetric(String displayName)
	{
		this.displayName = displayName;
	}

	@Override
	public String toString()
	{
		return displayName;
	}
}
