/*
 * Pairs an opinion number with its OpinionDescriptor band, which is worked out once when the value
 * is built. Values from -100 to 100 are built ahead in a static table and shared by getValue.
 * Values outside that range are built afresh on each call, so two of them may be distinct objects
 * that are still equal.
 */
package diaspora.faction.diplomacy;

/**
 * An opinion together with its descriptor. Values are immutable; they sort by opinion.
 */
public final class OpinionValue implements Comparable<OpinionValue>
{
	private static final int CACHE_MIN = -100;
	private static final int CACHE_MAX = 100;
	/**
	 * Holds 201 entries, indexed by opinion - CACHE_MIN, so -100 is at index 0 and 100 is at index
	 * 200.
	 */
	private static final OpinionValue[] CACHE = new OpinionValue[CACHE_MAX - CACHE_MIN + 1];

	static
	{
		for (int i = CACHE_MIN; i <= CACHE_MAX; i++)
			CACHE[i - CACHE_MIN] = new OpinionValue(i);
	}

	private final int opinion;
	private final OpinionDescriptor descriptor;

	private OpinionValue(int opinion)
	{
		this.opinion = opinion;
		this.descriptor = OpinionDescriptor.getDescriptor(opinion);
	}

	/**
	 * Common values are shared; others are made on demand.
	 */
	public static OpinionValue getValue(int opinion)
	{
		// For example, getValue(35) returns CACHE[135], whose descriptor is Cordial because 35 is
		// at least 20 but below 50.
		if (opinion >= CACHE_MIN && opinion <= CACHE_MAX)
			return CACHE[opinion - CACHE_MIN];
		return new OpinionValue(opinion);
	}

	public int getOpinion()
	{
		return opinion;
	}

	public OpinionDescriptor getDescriptor()
	{
		return descriptor;
	}

	@Override
	public int compareTo(OpinionValue other)
	{
		return Integer.compare(opinion, other.opinion);
	}

	@Override
	public boolean equals(Object other)
	{
		// Both this and hashCode depend only on opinion, so equal values always hash alike.
		return other instanceof OpinionValue && ((OpinionValue) other).opinion == opinion;
	}

	@Override
	public int hashCode()
	{
		return opinion;
	}

	@Override
	public String toString()
	{
		return descriptor + " (" + opinion + ")";
	}
}
