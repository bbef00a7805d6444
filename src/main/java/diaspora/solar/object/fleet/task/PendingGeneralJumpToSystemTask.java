package diaspora.solar.object.fleet.task;

import diaspora.DiasporaContext;
import diaspora.faction.Faction;
import diaspora.solar.RouteConstraint;
import diaspora.solar.SolarModel;
import diaspora.solar.object.fleet.Fleet;

import java.util.logging.Logger;

/**
 * Represents a {@link Fleet} in the act of determining a route to a {@link SolarSystem} before undertaking that journey
 */
public class PendingGeneralJumpToSystemTask extends SystemJumpTask {
	
	@SuppressWarnings("unused")
	private static final Logger logger = Logger.getLogger(PendingGeneralJumpToSystemTask.class.getName());

	private final SolarModel target;
	
	/**
	 * The Runnable that runs in the background to calculate the route that the {@link Fleet} will take to its {@link SolarSystem} target
	 */
	private final Runnable asyncRouteCalculation  = new Runnable() {
		@Override
		public void run() {
			// Runs on the async executor; a Fleet with no Faction is left pending with no
			// callback.
			Faction faction = fleet.getFaction();
			if (faction != null) {
				RouteConstraint routeConstraint;
				if (faction.isPlayerFaction()) {
					// If the Fleet is owned by the player, use the Fleet's own route constraint
					routeConstraint = fleet.getRouteConstraint();
				} else {
					// If the Fleet is controlled by the AI, ask the Faction's AI controller for a route constraint
					routeConstraint = faction.getFactionController().getRouteConstraint(fleet);
				}

				// The chained task and callback pass to the Fleet, which then owns ending this
				// task.
				fleet.generalJump(target, chainedTask, callback, routeConstraint);
			}
		}
	};

	/**
	 * Create a new task that will direct a Fleet to a {@link SolarSystem}
	 * 
	 * @param fleet the {@link Fleet} conducting the task
	 * @param context provides access to various parts of the UI and 'back end'
	 * @param callback may be notified when the task ends
	 * @param target the SolarModel of the SolarSystem to which the Fleet wishes to travel
	 * @param task represents a chained task - the task to be started after this task
	 */
	public PendingGeneralJumpToSystemTask(Fleet fleet, DiasporaContext context, FleetTaskCallback callback, SolarModel target, FleetTask task) {
		super(fleet, context, callback, task);
		this.target = target;
	}

	@Override
	public SolarModel getTarget() {
		return target;
	}
	
	public String getTargetUID() {
		// Throws if the task was built with a null target.
		return target.getUID();
	}

	@Override
	public void start() {
		// Each call queues another calculation, so repeated starts can issue repeated jumps.
		context.getAsyncExecutorService().execute(asyncRouteCalculation);	
	}

	protected void retry() {
		start();
	}

	@Override
	public void dispose() {
		// Only clears the flag; a calculation already queued still runs.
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
		// Saves the target as its UID so the model can be looked up again on load.
		return new RecoverablePendingGeneralJumpToSystemTask(getBehaviourUID(), target.getUID(), chainedTask == null ? null : chainedTask.getRecoverableTask());
	}

	@Override
	public void inhabitantTick() {
	}

	@Override
	public SolarModel getDestination() {
		return target;
	}
}
