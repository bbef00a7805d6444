package diaspora.solar.object.fleet.task;

import diaspora.DiasporaContext;
import diaspora.faction.Faction;
import diaspora.galactic.object.DeepSpace;
import diaspora.galactic.object.DeepSpaceKey;
import diaspora.solar.RouteConstraint;
import diaspora.solar.SolarModel;
import diaspora.solar.object.fleet.Fleet;

import java.util.logging.Logger;

/**
 * Represents a {@link Fleet} in the act of determining a route to a {@link DeepSpace} before undertaking that journey
 */
public class PendingGeneralJumpToDeepSpaceTask extends DeepSpaceJumpTask {

	@SuppressWarnings("unused")
	private static final Logger logger = Logger.getLogger(PendingGeneralJumpToDeepSpaceTask.class.getName());

	private final DeepSpaceKey target;

	/**
	 * The Runnable that runs in the background to calculate the route that the {@link Fleet} will take to its {@link DeepSpace} target
	 */
	private final Runnable asyncRouteCalculation = new Runnable() {
		@Override
		public void run() {
			// Runs on the async executor, not the UI thread, so anything it reads from the Fleet
			// or Faction may change meanwhile.
			Faction faction = fleet.getFaction();
			// A Fleet with no Faction gets no jump and no callback, so the task stays pending
			// until retried or disposed.
			if (faction != null) {
				RouteConstraint routeConstraint;
				if (faction.isPlayerFaction()) {
					// If the Fleet is owned by the player, use the Fleet's own route constraint
					routeConstraint = fleet.getRouteConstraint();
				} else {
					// If the Fleet is controlled by the AI, ask the Faction's AI controller for a route constraint
					routeConstraint = faction.getFactionController().getRouteConstraint(fleet);
				}

				// Look up the SolarModel of the target DeepSpace
				SolarModel model = context.getGalacticModel().peekDeepSpaceSolarModel(target);

				// Start the jump to the target within the route constraint
				fleet.generalJump(model, chainedTask, callback, routeConstraint);
			}
		}
	};

	/**
	 * Create a new task that will direct a Fleet to a {@link DeepSpace}
	 * 
	 * @param fleet the {@link Fleet} conducting the task
	 * @param context provides access to various parts of the UI and 'back end'
	 * @param callback may be notified when the task ends
	 * @param target the key of the DeepSpace to which the Fleet wishes to travel
	 * @param task represents a chained task - the task to be started after this task
	 */
	public PendingGeneralJumpToDeepSpaceTask(Fleet fleet, DiasporaContext context, FleetTaskCallback callback, DeepSpaceKey target, FleetTask task) {
		super(fleet, context, callback, task);
		this.target = target;
	}

	@Override
	public DeepSpaceKey getTarget() {
		return target;
	}

	@Override
	public void start() {
		// Each call queues a fresh route calculation; calling it twice queues two jumps.
		context.getAsyncExecutorService().execute(asyncRouteCalculation);
	}

	protected void retry() {
		start();
	}

	@Override
	public void dispose() {
		// Only clears the flag; a calculation already queued on the executor still runs.
		isActive = false;
	}

	@Override
	public String getDescription() {
		return "pending general jump";
	}

	@Override
	public void lastMotionSegmentsComplete(long currentTime, long timeStep) {
	}

	@Override
	public RecoverableTask getRecoverableTask() {
		// Saves only the target key and chain, not a route, so on load the route is recalculated
		// from scratch.
		return new RecoverablePendingGeneralJumpToDeepSpaceTask(getBehaviourUID(), target, chainedTask == null ? null : chainedTask.getRecoverableTask());
	}

	@Override
	public void inhabitantTick() {
	}

	@Override
	public SolarModel getDestination() {
		// Goes through the galaxy frame rather than the galactic model used by the route
		// calculation; returns null when the key has no DeepSpace yet.
		DeepSpace deepSpace = context.getFrameManager().getGalaxyFrame().getGalacticModel().peekDeepSpace(target);
		if (deepSpace != null) {
			return deepSpace.getSolarModel();
		} else
			return null;
	}
}
