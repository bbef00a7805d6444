/*
 * Wraps a string that may be null as a sortable, comparable cell value.
 */
package diaspora.renderer;

public class PlainString implements Comparable<PlainString>
{
	private final String value;

	public PlainString(String value)
	{
		this.value = value;
	}

	public String getValue()
	{
		return value;
	}

	@Override
	public int compareTo(PlainString other)
	{
		// Null values sort after every non-null value, and two nulls compare equal; non-null
		// strings use String's natural order.
		if (this.value == null && other.value == null)
		{
			return 0;
		}
		
		if (this.value == null)
		{
			return 1;
		}

		if (other.value == null)
		{
			return -1;
		}

		return this.value.compareTo(other.value);
	}

	@Override
	public boolean equals(Object o)
	{
		if (o instanceof PlainString)
		{
			return equals(((PlainString)o).value, value);
		}
		return false;
	}

	/**
	 * Equality that handles null: two nulls match, and a null never matches a string.
	 */
	private static boolean equals(Object o1, Object o2)
	{
		if (o1 == null)
		{
			return o2 == null;
		}

		if (o2 == null)
		{
			return false;
		}

		return o1.equals(o2);
	}

	@Override
	public String toString()
	{
		return value;
	}
}
