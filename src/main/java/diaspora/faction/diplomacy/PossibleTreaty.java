package diaspora.faction.diplomacy;

import java.math.BigInteger;

/**
 * A treaty on offer, with the drams the accepting party must pay for it (zero for most).
 */
public class PossibleTreaty
{
	private final TreatyType type;
	private final BigInteger costDrams;

	public PossibleTreaty(TreatyType type)
	{
		this(type, BigInteger.ZERO);
	}

	public PossibleTreaty(TreatyType type, BigInteger costDrams)
	{
		this.type = type;
		// A null cost becomes zero, so equals and hashCode never meet a null.
		this.costDrams = costDrams == null ? BigInteger.ZERO : costDrams;
	}

	public TreatyType getType()
	{
		return type;
	}

	public BigInteger getCostDrams()
	{
		return costDrams;
	}

	/**
	 * Two offers are equal when they are of the same type at the same cost.
	 */
	@Override
	public boolean equals(Object other)
	{
		if (this == other)
			return true;
		if (!(other instanceof PossibleTreaty))
			return false;
		PossibleTreaty o = (PossibleTreaty) other;
		return type == o.type && costDrams.equals(o.costDrams);
	}

	@Override
	public int hashCode()
	{
		// Uses the same two fields as equals, so equal offers hash alike.
		return 31 * type.hashCode() + costDrams.hashCode();
	}

	@Override
	public String toString()
	{
		return type.toString();
	}
}
