/*
 * Mutable pair of a current and a desired amount, used as a cell value so the property renderer
 * can flag cells whose current amount falls short of desired. inc adds deltas to both amounts,
 * clear zeroes both, and sorting goes by desired first and then current.
 */
package diaspora.renderer;

public class LongProperty implements Comparable<LongProperty>
{
	/**
	 * A single shared instance with both amounts starting at zero.
	 */
	public static final LongProperty ZERO = new LongProperty();

	private long current;
	private long desired;
	
	public LongProperty()
	{
		this(0,0);
	}

	public LongProperty(long current, long desired)
	{
		this.desired = desired;
		this.current = current;
	}

	public void clear()
	{
		desired = 0;
		current = 0;
	}

	public void inc(long current, long desired)
	{
		this.current += current;
		this.desired += desired;
	}

	public long getCurrent()
	{
		return current;
	}

	public long getDesired()
	{
		return desired;
	}

	@Override
	public boolean equals(Object o)
	{
		if (o instanceof LongProperty)
		{
			LongProperty buf = (LongProperty) o;
			return buf.desired == desired && buf.current == current;
		}
		return false;
	}

	@Override
	public int compareTo(LongProperty other)
	{
		int compare = Long.compare(desired, other.desired);
		if (compare != 0)
		{
			return compare;
		}
		return Long.compare(current, other.current);
	}
}
