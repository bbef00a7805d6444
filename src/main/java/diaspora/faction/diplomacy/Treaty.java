package diaspora.faction.diplomacy;

/**
 * A treaty in force, with the game time at which it was concluded.
 */
public class Treaty
{
	private final TreatyType type;
	/**
	 * Game time at which the treaty was concluded, in the millans unit that TimeUtil.timeToString
	 * formats.
	 */
	private final long creationTimeMillans;

	public Treaty(TreatyType type, long creationTimeMillans)
	{
		this.type = type;
		this.creationTimeMillans = creationTimeMillans;
	}

	public TreatyType getType()
	{
		return type;
	}

	public long getCreationTimeMillans()
	{
		return creationTimeMillans;
	}

	@Override
	public String toString()
	{
		return type.toString();
	}
}
