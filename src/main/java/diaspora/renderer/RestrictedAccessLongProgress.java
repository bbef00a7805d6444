/*
 * Immutable cell value for a progress amount against a maximum. The value may be null, and the
 * renderer then shows the maximum alone.
 */
package diaspora.renderer;

import java.util.Objects;

public class RestrictedAccessLongProgress implements Comparable<RestrictedAccessLongProgress>
{
	private final Long value;
	private final long max;
	public RestrictedAccessLongProgress(Long value, long max)
	{
		this.value = value;
		this.max = max;
	}
	public Long getValue()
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
		if (o instanceof RestrictedAccessLongProgress)
		{
			RestrictedAccessLongProgress rallp = (RestrictedAccessLongProgress)o;
			return rallp.max==max && Objects.equals(rallp.value, value);
		}
		return false;
	}
	/**
	 * Sorts by max first, then a present value before a null one, then by value; e.g. 5 of 10
	 * comes before null of 10, and both come before anything with max 20. Equality checks the same
	 * two fields.
	 */
	public int compareTo(RestrictedAccessLongProgress o)
	{
		int c = Long.compare(max, o.max);
		if (c!=0)
			return c;
		if (value==null && o.value==null)
			return 0;
		if (value!=null && o.value==null)
			return -1;
		if (value==null && o.value!=null)
			return 1;
		return Long.compare(value, o.value);
	}
}
