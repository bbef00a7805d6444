/*
 * Immutable cell value pairing a string with a suspended flag. Sorting and equality use only the
 * string, while the flag is read only by the renderer.
 */
package diaspora.renderer;

public class SuspendableString implements Comparable<SuspendableString>
{
	private final String value;
	private final boolean suspended;
	public SuspendableString(String value, boolean suspended)
	{
		this.value = value;
		this.suspended = suspended;
	}
	public String getValue()
	{
		return value;
	}
	public boolean isSuspended()
	{
		return suspended;
	}
	/**
	 * Any string sorts before null, and strings sort in natural order, e.g. "apple" before "pear"
	 * before null.
	 */
	public int compareTo(SuspendableString o)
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
	 * Ignores the suspended flag, so equal strings are equal whatever their flags, as compareTo
	 * also returns 0 for them.
	 */
	public boolean equals(Object o)
	{
		if (o instanceof SuspendableString)
		{
			SuspendableString ss = (SuspendableString)o;
			return equals(ss.value, value);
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
