package diaspora.faction;

import java.util.EnumMap;
import java.util.Map;

/**
 * The government metrics of one faction. Values are kept within 0..100; a metric that was never
 * set reads as the middle value, 50.
 */
public class FactionGovernmentMetrics
{
	/**
	 * With the documented range 0..100 this works out to 50, the value an unset metric reads as.
	 */
	private static final int DEFAULT_VALUE = (GovernmentMetric.MIN_VALUE + GovernmentMetric.MAX_VALUE) / 2;

	private final EnumMap<GovernmentMetric, Integer> metrics = new EnumMap<GovernmentMetric, Integer>(GovernmentMetric.class);

	public FactionGovernmentMetrics()
	{
	}

	public synchronized int get(GovernmentMetric metric)
	{
		Integer value = metrics.get(metric);
		return value == null ? DEFAULT_VALUE : value.intValue();
	}

	/**
	 * Storing a value always marks the metric as set, even when it is clamped or equals the
	 * default.
	 */
	public synchronized void set(GovernmentMetric metric, int value)
	{
		metrics.put(metric, clamp(value));
	}

	/**
	 * Adds to the current reading, so an unset metric starts from 50 and then counts as set; 90 +
	 * 30 stores 100.
	 */
	public synchronized void inc(GovernmentMetric metric, int increment)
	{
		set(metric, get(metric) + increment);
	}

	/**
	 * Whether the metric has been given a value.
	 */
	public synchronized boolean isSet(GovernmentMetric metric)
	{
		return metrics.containsKey(metric);
	}

	/**
	 * A copy of the metrics that have been set.
	 */
	public synchronized Map<GovernmentMetric, Integer> getMetrics()
	{
		return new EnumMap<GovernmentMetric, Integer>(metrics);
	}

	private static int clamp(int value)
	{
		return Math.max(GovernmentMetric.MIN_VALUE, Math.min(GovernmentMetric.MAX_VALUE, value));
	}
}
