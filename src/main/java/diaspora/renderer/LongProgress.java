/*
 * Immutable pair of a current value and its maximum, used as the cell value for the LongProgress
 * renderers. Pairs sort by max first and then by value, and two pairs are equal only when both
 * numbers match.
 */
package diaspora.renderer;

public class LongProgress implements Comparable<LongProgress>
{
	private final long value;
	private final long max;

	public LongProgress(long value, long max)
	{
		this.value = value;
		this.max = max;
	}

	public long getValue()
	{
		return value;
	}

	public long getMax()
	{
		return max;
	}

	@Override
	public boolean equals(Object o)
	{
		if (o instanceof LongProgress)
		{
			LongProgress progress = (LongProgress) o;
			return progress.max == max && progress.value == value;
		}
		return false;
	}

	@Override
	public int compareTo(LongProgress other)
	{
		int compare = Long.compare(max, other.max);
		if (compare != 0)
		{
			return compare;
		}

		return Long.compare(value, other.value);
	}
}
