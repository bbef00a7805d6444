/*
 * Immutable cell value for a timed job in one of three forms. A pending job carries the
 * FreightType it waits for, a complete job is a single shared instance, and a job in progress
 * carries clock, duration and completion times. The private constructor leaves the static
 * factories as the only way to build one, and pending and complete store zero for all three times.
 * Sorting puts pending first, then complete, then jobs in progress by completion time.
 */
package diaspora.renderer;

import diaspora.freight.FreightType;

public class TimeProgress implements Comparable<TimeProgress>
{
	public static TimeProgress getPending(FreightType freightType)
	{
		// Every pending entry has completion time 0, so any two of them are equal whatever their
		// freight type.
		return new TimeProgress(true, freightType, false, 0l, 0l, 0l);
	}
	public static TimeProgress getComplete()
	{
		return COMPLETE;
	}
	private static final TimeProgress COMPLETE = new TimeProgress(false, null, true, 0l, 0l, 0l);
	public static TimeProgress getProgress(long clockTimeMillans, long durationMillans, long completionTimeMillans)
	{
		return new TimeProgress(false, null, false, clockTimeMillans, durationMillans, completionTimeMillans);
	}
	private TimeProgress(boolean pending, FreightType freightType, boolean complete, long clockTimeMillans, long durationMillans, long completionTimeMillans)
	{
		this.pending = pending;
		this.pendingFreightType = freightType;
		this.complete = complete;
		this.clockTimeMillans = clockTimeMillans;
		this.completionTimeMillans = completionTimeMillans;
		this.durationMillans = durationMillans;
	}
	public boolean isPending()
	{
		return pending;
	}
	public FreightType getPendingFreightType()
	{
		return pendingFreightType;
	}
	public boolean isComplete()
	{
		return complete;
	}
	public long getDurationMillans()
	{
		return durationMillans;
	}
	public long getCompletionTimeMillans()
	{
		return completionTimeMillans;
	}
	public long getClockTimeMillans()
	{
		return clockTimeMillans;
	}
	private final boolean pending;
	private final FreightType pendingFreightType;
	private final boolean complete;
	private final long clockTimeMillans;
	private final long durationMillans;
	private final long completionTimeMillans;
	/**
	 * Uses only the two flags and the completion time, the same fields compareTo tests for 0, and
	 * ignores freight type, clock and duration.
	 */
	public boolean equals(Object o)
	{
		if (o instanceof TimeProgress)
		{
			TimeProgress tp = (TimeProgress)o;
			return pending==tp.pending && complete==tp.complete && completionTimeMillans==tp.completionTimeMillans;
		}
		else
			return false;
	}
	/**
	 * E.g. pending comes before complete (-1), complete comes before a job in progress (-1), and
	 * two jobs in progress finishing at 5000 and 8000 ms sort with 5000 first.
	 */
	public int compareTo(TimeProgress o)
	{
		if (o.pending==pending && o.complete==complete && o.completionTimeMillans==completionTimeMillans)
			return 0;
		else if (pending)
			return -1;
		else if (o.pending)
			return 1;
		else if (complete)
			return -1;
		else if (o.complete)
			return 1;
		else
			return Long.compare(completionTimeMillans, o.completionTimeMillans);
	}
}
