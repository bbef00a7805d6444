package diaspora.faction.diplomacy;

import diaspora.faction.GovernmentMetric;

/**
 * Kinds of legislation a faction may pass. Increases and decreases move one government metric by
 * a fixed step; reform changes the form of government; peace ends a war.
 */
public enum LegislationType
{
	IncreaseIndividualFreedom("Increase Individual Freedom", GovernmentMetric.IndividualFreedom, 1),
	DecreaseIndividualFreedom("Decrease Individual Freedom", GovernmentMetric.IndividualFreedom, -1),
	IncreaseParticipation("Increase Participation", GovernmentMetric.Participation, 1),
	DecreaseParticipation("Decrease Participation", GovernmentMetric.Participation, -1),
	IncreaseRuleOfLaw("Increase Rule of Law", GovernmentMetric.RuleOfLaw, 1),
	DecreaseRuleOfLaw("Decrease Rule of Law", GovernmentMetric.RuleOfLaw, -1),
	IncreaseSecularism("Increase Secularism", GovernmentMetric.Secularism, 1),
	DecreaseSecularism("Decrease Secularism", GovernmentMetric.Secularism, -1),
	/**
	 * Reform and peace have no metric, so callers must check getMetric for null before using it.
	 */
	ReformGovernment("Reform Government", null, 0),
	Peace("Peace", null, 0);

	/**
	 * How far a passed increase or decrease moves its metric.
	 */
	public static final int METRIC_STEP = 10;

	private final String displayName;
	private final GovernmentMetric metric;
	/**
	 * Always +1, -1 or 0; getMetricChange multiplies it by METRIC_STEP, so IncreaseSecularism
	 * gives +10, DecreaseSecularism -10, and reform and peace 0.
	 */
	private final int direction;

	private LegislationType(String displayName, GovernmentMetric metric, int direction)
	{
		this.displayName = displayName;
		this.metric = metric;
		this.direction = direction;
	}

	/**
	 * The metric the legislation moves, or null for reform and peace.
	 */
	public GovernmentMetric getMetric()
	{
		return metric;
	}

	/**
	 * The change to the metric if the legislation passes; 0 for reform and peace.
	 */
	public int getMetricChange()
	{
		return direction * METRIC_STEP;
	}

	@Override
	public String toString()
	{
		return displayName;
	}
}
