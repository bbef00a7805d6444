/*
 * Immutable cell value pairing a Long with a suspended flag. The flag is read only by the renderer
 * and plays no part in sorting or equality.
 */
package diaspora.renderer;

public class SuspendableLong implements Comparable<SuspendableLong>
{
	private final Long value;
	private final boolean suspended;
	/**
	 * Boxes the int so both constructors store the value the same way.
	 */
	public SuspendableLong(int value, boolean suspended)
	{
		this(Long.valueOf(value), suspended);
	}
	public SuspendableLong(Long value, boolean suspended)
	{
		this.value = value;
		this.suspended = suspended;
	}
	public Long getValue()
	{
		return value;
	}
	public boolean isSuspended()
	{
		return suspended;
	}
	/**
	 * Any number sorts before null, and numbers sort in numeric order, e.g. 3 before 10 before
	 * null.
	 */
	public int compareTo(SuspendableLong o)
	{
		if (value==null && o.value==null)
			return 0;
		if (value==null)
			return 1;
		if (o.value==null)
			return -1;
		return value.compareTo(o.value);
	}
	/**
	 * Only the value is compared, so 5 suspended equals 5 not suspended, as compareTo also returns
	 * 0 for them.
	 */
	public boolean equals(Object o)
	{
		if (o instanceof SuspendableLong)
		{
			SuspendableLong sl = (SuspendableLong)o;
			return equals(sl.value, value);
		}
		return false;
	}
	/**
	 * Null-safe equality: two nulls are equal, and a null and a non-null are not.
	 */
	private static boolean equals(Object o1, Object o2)
	{
		if (o1==null)
			return o2==null;
		else if (o2==null)
			return false;
		else
			return o1.equals(o2);
	}
}
