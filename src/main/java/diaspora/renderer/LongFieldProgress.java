/*
 * Immutable triple of a progress value, its maximum and a field strength, carried as one table
 * cell. The field progress renderer fills its bar from value and max and labels it with the
 * strength. Equality compares all three fields.
 */
package diaspora.renderer;

public class LongFieldProgress implements Comparable<LongFieldProgress>
{
	private final long value;
	private final long max;
	private final long fieldStrength;

	public LongFieldProgress(long value, long max, long fieldStrength)
	{
		this.max = max;
		this.value = value;
		this.fieldStrength = fieldStrength;
	}

	public long getValue()
	{
		return value;
	}

	public long getFieldStrength()
	{
		return fieldStrength;
	}

	public long getMax()
	{
		return max;
	}

	@Override
	public boolean equals(Object o)
	{
		if (o instanceof LongFieldProgress)
		{
			LongFieldProgress progress = (LongFieldProgress) o;
			return progress.max == max && progress.value == value && progress.fieldStrength == fieldStrength;
		}
		return false;
	}

	@Override
	public int compareTo(LongFieldProgress other)
	{
		// Sorting goes by field strength first, then value, then max, so a column sorts by the
		// number the renderer prints.
		int compare = Long.compare(fieldStrength, other.fieldStrength);
		if (compare != 0)
		{
			return compare;
		}

		compare = Long.compare(value, other.value);
		if (compare != 0)
		{
			return compare;
		}

		return Long.compare(max, other.max);
	}
}
