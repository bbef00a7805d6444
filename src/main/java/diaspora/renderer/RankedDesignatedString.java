/*
 * Immutable table cell value pairing a string with a Designation and a rank. Tables sort it by
 * rank and then by string, while the designation only feeds the renderer's colours.
 */
package diaspora.renderer;

import diaspora.solar.object.fleet.member.Designation;

public class RankedDesignatedString implements Comparable<RankedDesignatedString>
{
	private final String value;
	private final Designation d;
	private final int rank;
	public RankedDesignatedString(String value, Designation d, int rank)
	{
		this.value = value;
		this.d = d;
		this.rank = rank;
	}
	public String getValue()
	{
		return value;
	}
	public Designation getDesignation()
	{
		return d;
	}
	public int getRank()
	{
		return rank;
	}
	/**
	 * Orders by rank ascending, then any string before null, then natural string order; e.g. (1,
	 * "b") comes before (2, "a"), and (2, "a") before (2, null).
	 */
	public int compareTo(RankedDesignatedString o)
	{
		int c = Integer.compare(rank, o.rank);
		if (c!=0)
			return c;
		if (value==null && o.value==null)
			return 0;
		if (value==null)
			return 1;
		if (o.value==null)
			return -1;
		return value.compareTo(o.value);
	}
	/**
	 * Only rank and value are compared, so two entries differing only in designation are equal, as
	 * compareTo also returns 0 for them.
	 */
	public boolean equals(Object o)
	{
		if (o instanceof RankedDesignatedString)
		{
			RankedDesignatedString rds = (RankedDesignatedString)o;
			return rds.rank==rank && equals(rds.value, value);
		}
		return false;
	}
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
