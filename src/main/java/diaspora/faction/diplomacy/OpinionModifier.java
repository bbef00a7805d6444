package diaspora.faction.diplomacy;

/**
 * One cause of opinion and its current amount. Each change records the game time at which it was
 * made; a fading modifier moves towards zero from that time on.
 */
public class OpinionModifier
{
	private final OpinionModifierTrigger trigger;
	private int modifier;
	private long lastChangedMillans;

	public OpinionModifier(OpinionModifierTrigger trigger, int modifier, long lastChangedMillans)
	{
		this.trigger = trigger;
		this.modifier = modifier;
		this.lastChangedMillans = lastChangedMillans;
	}

	public OpinionModifierTrigger getTrigger()
	{
		return trigger;
	}

	public int getModifier()
	{
		return modifier;
	}

	public long getLastChangedMillans()
	{
		return lastChangedMillans;
	}

	/**
	 * Sets the amount; returns the new amount.
	 */
	public int set(int amount, long timeInMillans)
	{
		modifier = amount;
		lastChangedMillans = timeInMillans;
		return modifier;
	}

	/**
	 * Adds the amount; returns the new amount.
	 */
	public int increment(int amount, long timeInMillans)
	{
		modifier += amount;
		lastChangedMillans = timeInMillans;
		return modifier;
	}

	/**
	 * Moves the amount towards zero by the given size, never past zero; returns the new amount.
	 * For example, -5 shrunk by 2 gives -3, and 1 shrunk by 4 gives 0.
	 */
	public int shrink(int amount, long timeInMillans)
	{
		modifier = towardsZero(modifier, amount);
		lastChangedMillans = timeInMillans;
		return modifier;
	}

	/**
	 * Lets a fading modifier fade by one point for each whole decay period since it last changed;
	 * returns the new amount. Modifiers that do not fade are returned unchanged.
	 */
	public int decay(long timeInMillans)
	{
		// A zero modifier keeps its old change time; any later set, increment or shrink sets a new
		// one.
		if (!trigger.isDecaying() || modifier == 0)
			return modifier;
		// Integer division counts only whole periods. A time before the last change gives zero or
		// fewer, which leaves the amount alone.
		long periods = (timeInMillans - lastChangedMillans) / OpinionModifierTrigger.DECAY_PERIOD_MILLANS;
		if (periods <= 0)
			return modifier;
		// Capped so the cast to int cannot wrap on a very long gap; towardsZero stops at zero in
		// any case.
		modifier = towardsZero(modifier, (int) Math.min(Integer.MAX_VALUE, periods));
		// Only whole periods are used up, so the remainder counts towards the next point.
		lastChangedMillans += periods * OpinionModifierTrigger.DECAY_PERIOD_MILLANS;
		return modifier;
	}

	/**
	 * Never crosses zero. The amount is taken as non-negative; a negative one would move the value
	 * away from zero.
	 */
	private static int towardsZero(int value, int amount)
	{
		if (value > 0)
			return Math.max(0, value - amount);
		if (value < 0)
			return Math.min(0, value + amount);
		return 0;
	}

	@Override
	public String toString()
	{
		return trigger + " " + modifier;
	}
}
