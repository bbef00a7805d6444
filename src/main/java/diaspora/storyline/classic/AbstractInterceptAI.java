package diaspora.storyline.classic;

import diaspora.DiasporaContext;
import diaspora.ai.AICallback;
import diaspora.faction.Faction;
import diaspora.solar.SolarModel;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.motion.NavigationalConfiguration;

import java.util.Set;

/**
 * Base of the AIs that steer one fleet of a faction while hostile fleets share its system. The AI
 * is bound to the system the fleet is in when the AI is made; each tick it picks which of the
 * local fleets to intercept, and it hands the fleet back to its controller when it is done.
 */
public abstract class AbstractInterceptAI
	implements AICallback
{
	/**
	 * A mutable counter, used to report how many candidates a target selection considered.
	 */
	public static final class IntegerReference
	{
		/**
		 * A plain int with no locking.
		 */
		private int value = 0;

		public void clear()
		{
			value = 0;
		}

		public void inc()
		{
			value++;
		}

		public int get()
		{
			return value;
		}

		@Override
		public String toString()
		{
			return Integer.toString(value);
		}
	}

	protected final ClassicFactionController factionController;
	protected final DiasporaContext context;
	protected final Faction faction;
	protected final Fleet fleet;
	protected final SolarModel solarModel;

	/**
	 * Every fleet in the system, of whatever faction; a live view of the system's fleets.
	 */
	protected final Set<Fleet> localFleets;

	/**
	 * Buffer for predicted positions, reused by every tick.
	 */
	protected final NavigationalConfiguration navConfig = new NavigationalConfiguration();

	/**
	 * Set by each target selection to the number of hostile fleets it considered.
	 */
	protected final IntegerReference candidateCounter = new IntegerReference();

	public AbstractInterceptAI(final ClassicFactionController factionController, final DiasporaContext context,
			final Faction faction, final Fleet fleet)
	{
		this.factionController = factionController;
		this.context = context;
		this.faction = faction;
		this.fleet = fleet;
		// Captured once, so the AI stays bound to this system even if the fleet leaves it.
		this.solarModel = fleet.getSolarModel();
		this.localFleets = solarModel.getFleets();
	}

	/**
	 * Returns false once the AI has nothing more to do, which disposes of it.
	 */
	@Override
	public abstract boolean tick(long time);

	@Override
	public String toString()
	{
		// Uses the concrete subclass name, so each AI kind shows its own name.
		return getClass().getSimpleName() + " for " + fleet;
	}
}
