package diaspora.faction;

import diaspora.color.GeneralColours;
import diaspora.faction.diplomacy.LegislationType;

import java.awt.Color;
import java.util.Random;

/**
 * Forms of government. Each allows a range of every government metric; a faction's metrics must
 * lie within the ranges of its government, and legislation that would take a metric out of range
 * is not compatible with it. Legislation that moves a metric towards the middle of its range is
 * likelier to pass and meets less resistance than legislation that moves it away.
 */
public enum Government
{
	// ranges, in metric order: individual freedom, participation, rule of law, secularism
	Anarchy("an anarchy", true, new Color(60, 60, 60), 50, 100, 0, 100, 0, 30, 0, 100),
	Dictatorship("a dictatorship", true, new Color(120, 0, 0), 0, 40, 0, 20, 0, 60, 20, 100),
	Autocracy("an autocracy", true, new Color(180, 40, 40), 0, 60, 0, 30, 30, 100, 0, 100),
	Meritocracy("a meritocracy", false, new Color(40, 120, 200), 30, 80, 20, 60, 50, 100, 50, 100),
	Oligarchy("an oligarchy", false, new Color(150, 90, 40), 20, 70, 10, 40, 30, 90, 30, 100),
	Plutocracy("a plutocracy", false, new Color(220, 180, 40), 40, 90, 10, 50, 40, 90, 40, 100),
	Aristocracy("an aristocracy", false, new Color(130, 60, 160), 10, 60, 0, 40, 30, 80, 10, 70),
	Theocracy("a theocracy", true, new Color(240, 240, 200), 0, 60, 0, 60, 20, 90, 0, 30),
	Communist("a communist state", false, new Color(220, 0, 0), 0, 40, 20, 70, 30, 80, 60, 100),
	Socialist("a socialist state", false, new Color(240, 110, 110), 30, 80, 40, 90, 50, 100, 40, 100),
	Republic("a republic", false, new Color(60, 160, 255), 50, 100, 50, 100, 50, 100, 30, 100),
	Federation("a federation", false, new Color(0, 170, 80), 50, 100, 60, 100, 60, 100, 40, 100);

	private final String indefiniteForm;
	private final boolean aggressive;
	private final GeneralColours colours;
	/**
	 * Indexed by metric ordinal. The constructor expects two values, minimum then maximum, for
	 * every metric in that order; too few fail when the enum is loaded.
	 */
	private final int[] minimum = new int[GovernmentMetric.values().length];
	private final int[] maximum = new int[GovernmentMetric.values().length];

	private Government(String indefiniteForm, boolean aggressive, Color color, int... ranges)
	{
		this.indefiniteForm = indefiniteForm;
		this.aggressive = aggressive;
		this.colours = new GeneralColours(color);
		for (int i = 0; i < minimum.length; i++) {
			// As with Anarchy, whose first pair sets individual freedom to 50..100.
			minimum[i] = ranges[2 * i];
			maximum[i] = ranges[2 * i + 1];
		}
	}

	/**
	 * The name with its indefinite article, as in "reformed to a republic".
	 */
	public String getIndefiniteForm()
	{
		return indefiniteForm;
	}

	/**
	 * Whether factions under this government are inclined to turn on their neighbours.
	 */
	public boolean isAggressive()
	{
		return aggressive;
	}

	public GeneralColours getColours()
	{
		return colours;
	}

	/**
	 * Gives each metric that has no value yet a value within this government's range, on the
	 * legislation step grid. Metrics that already have values, as after loading, are kept.
	 */
	public void initMetrics(FactionGovernmentMetrics metrics, Random random)
	{
		for (GovernmentMetric metric : GovernmentMetric.values()) {
			if (metrics.isSet(metric))
				continue;
			int min = minimum[metric.ordinal()];
			int max = maximum[metric.ordinal()];
			// Integer division. With a step of 10, the range 0..30 gives 3 steps and the values 0,
			// 10, 20 or 30. If the range is not a whole number of steps the maximum is not
			// reached, and a range narrower than one step always gives the minimum.
			int steps = (max - min) / LegislationType.METRIC_STEP;
			metrics.set(metric, min + LegislationType.METRIC_STEP * random.nextInt(steps + 1));
		}
	}

	/**
	 * Whether every metric lies within this government's ranges.
	 */
	public boolean isCompatibleWith(FactionGovernmentMetrics metrics)
	{
		for (GovernmentMetric metric : GovernmentMetric.values())
			if (!isInRange(metric, metrics.get(metric)))
				return false;
		return true;
	}

	/**
	 * Whether passing the legislation would keep the metrics within this government's ranges.
	 * Reform and peace change no metric and are always compatible.
	 */
	public boolean isCompatibleWith(FactionGovernmentMetrics metrics, LegislationType type)
	{
		GovernmentMetric metric = type.getMetric();
		if (metric == null)
			return true;
		// The sum is checked as it stands, before the clamping that set applies.
		return isInRange(metric, metrics.get(metric) + type.getMetricChange());
	}

	/**
	 * Resistance to the legislation: 1 plus one for every step the changed metric would stand from
	 * the middle of its range. Reform and peace meet a resistance of 1.
	 */
	public int getResistance(FactionGovernmentMetrics metrics, LegislationType type)
	{
		GovernmentMetric metric = type.getMetric();
		if (metric == null)
			return 1;
		int after = metrics.get(metric) + type.getMetricChange();
		// Republic individual freedom is 50..100 with centre 75. With a step of 10, moving to 95
		// stands 20 from the centre, for a resistance of 3.
		return 1 + getDistanceFromCentre(metric, after) / LegislationType.METRIC_STEP;
	}

	/**
	 * The chance, in percent, that the legislation passes unaided: 50, plus 2 for every point the
	 * changed metric moves towards the middle of its range, less 2 for every point it moves away,
	 * kept within 5..95. Reform and peace have no base chance.
	 */
	public int getBaseProbability(FactionGovernmentMetrics metrics, LegislationType type)
	{
		GovernmentMetric metric = type.getMetric();
		if (metric == null)
			return 0;
		int before = metrics.get(metric);
		int after = before + type.getMetricChange();
		// Positive when the change moves the metric towards the centre. For Republic freedom,
		// centre 75, going from 55 to 65 gains 20 - 10 = 10, so the chance is 70; the reverse move
		// gives 30.
		int gain = getDistanceFromCentre(metric, before) - getDistanceFromCentre(metric, after);
		return Math.max(5, Math.min(95, 50 + 2 * gain));
	}

	private boolean isInRange(GovernmentMetric metric, int value)
	{
		return value >= minimum[metric.ordinal()] && value <= maximum[metric.ordinal()];
	}

	private int getDistanceFromCentre(GovernmentMetric metric, int value)
	{
		// Integer division rounds the centre down when the ends sum to an odd number; 0..30 has
		// its centre at 15 and 10..70 at 40.
		int centre = (minimum[metric.ordinal()] + maximum[metric.ordinal()]) / 2;
		return Math.abs(value - centre);
	}
}
