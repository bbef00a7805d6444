package diaspora.faction.diplomacy;

/**
 * A policy before a faction's legislature, decided once its deadline has passed. The probability
 * (0..100) is its chance of passing; other factions may spend influence to move it, at a cost in
 * influence per point that grows with the legislation's resistance.
 */
public class PendingLegislation
{
	/**
	 * Influence needed to move the probability one point, for each point of resistance.
	 */
	public static final int INFLUENCE_PER_POINT = 100;

	private final long createdMillans;
	private final long deadlineMillans;
	private final String policy;
	private final String headlineSummary;
	private final LegislationType type;
	private final String parameter;
	private final int resistance;
	/**
	 * probability and influenceSpent are the only fields that change after construction. They are
	 * read and written only in synchronized methods.
	 */
	private int probability;
	private int influenceSpent;

	/**
	 * @param createdMillans
	 *          time of proposal
	 * @param deadlineMillans
	 *          time after which it is decided
	 * @param policy
	 *          the policy as proposed, for example "Abolish slavery"
	 * @param headlineSummary
	 *          short form for news headlines, for example "abolition of slavery"; may be null
	 * @param type
	 *          kind of legislation
	 * @param parameter
	 *          what the legislation acts on: the government to reform to, or the faction or
	 *          alliance to make peace with
	 * @param resistance
	 *          how hard its probability is to move
	 * @param probability
	 *          chance of passing, in percent
	 */
	public PendingLegislation(long createdMillans, long deadlineMillans, String policy, String headlineSummary, LegislationType type, String parameter, int resistance, int probability)
	{
		// A new proposal starts with no influence spent on it.
		this(createdMillans, deadlineMillans, policy, headlineSummary, type, parameter, resistance, probability, 0);
	}

	public PendingLegislation(long createdMillans, long deadlineMillans, String policy, String headlineSummary, LegislationType type, String parameter, int resistance, int probability, int influenceSpent)
	{
		this.createdMillans = createdMillans;
		this.deadlineMillans = deadlineMillans;
		this.policy = policy;
		this.headlineSummary = headlineSummary;
		this.type = type;
		this.parameter = parameter;
		// Resistance is at least 1, so each point of probability moved costs at least
		// INFLUENCE_PER_POINT.
		this.resistance = Math.max(1, resistance);
		this.probability = clamp(probability);
		this.influenceSpent = influenceSpent;
	}

	public long getCreatedMillans()
	{
		return createdMillans;
	}

	public long getDeadlineMillans()
	{
		return deadlineMillans;
	}

	public String getPolicy()
	{
		return policy;
	}

	public String getHeadlineSummary()
	{
		return headlineSummary;
	}

	public LegislationType getType()
	{
		return type;
	}

	public String getParameter()
	{
		return parameter;
	}

	public int getResistance()
	{
		return resistance;
	}

	public synchronized int getProbability()
	{
		return probability;
	}

	/**
	 * Total influence spent on the legislation, for and against.
	 */
	public synchronized int getInfluenceSpent()
	{
		return influenceSpent;
	}

	/**
	 * Influence needed to move the probability by the given number of points, either way.
	 */
	public int getInfluenceCost(int points)
	{
		// For example, 10 points at resistance 3 cost 10 * 3 * 100 = 3,000, in either direction.
		return Math.abs(points) * resistance * INFLUENCE_PER_POINT;
	}

	/**
	 * Moves the probability by the given number of points (negative to oppose), within 0..100, and
	 * returns the influence this costs; points beyond the range are not charged.
	 */
	public synchronized int influence(int points)
	{
		int old = probability;
		probability = clamp(probability + points);
		// Charged on the change that actually happened after clamping. From 95, influence(10)
		// reaches 100 and costs only 5 points.
		int cost = getInfluenceCost(probability - old);
		// The cost is never negative, so spending for and against both add to the total.
		influenceSpent += cost;
		return cost;
	}

	private static int clamp(int probability)
	{
		return Math.max(0, Math.min(100, probability));
	}

	@Override
	public String toString()
	{
		return policy;
	}
}
