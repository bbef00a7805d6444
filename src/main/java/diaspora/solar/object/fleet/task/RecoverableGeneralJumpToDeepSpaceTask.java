package diaspora.solar.object.fleet.task;

import diaspora.DiasporaContext;
import diaspora.galactic.object.DeepSpaceKey;
import diaspora.game.RecoveryYellowPages;
import diaspora.solar.SolarModel;
import diaspora.solar.object.fleet.Fleet;

import java.util.LinkedList;
import java.util.List;

/**
 * Represents a {@link Fleet} in the act of global jumping along a given route to a {@link DeepSpace}. Allows this task to be
 * restored to the same point it left it when the game is loaded from a save file
 */
public class RecoverableGeneralJumpToDeepSpaceTask extends AbstractRecoverableTask {

	/**
	 * The {@link DeepSpace} towards which the {@link Fleet} travels
	 */
	private final DeepSpaceKey target;

	/**
	 * The list of {@link SolarSystem}s between the Fleet and its ultimate {@link DeepSpace} target
	 */
	private final List<String> waypointsSystemUID;

	/**
	 * When the {@link Fleet} will arrive at its destination
	 */
	private final long arrivalTime;

	/**
	 * Creates a description of a {@link Fleet} in the act of global jumping to a {@link DeepSpace}
	 * 
	 * @param behaviourUID the UID of the behaviour 'tree' that the Fleet is following
	 * @param target the {@link DeepSpace} towards which the Fleet travels
	 * @param waypointsSystemUID the UIDs of the {@link SolarSystem}s between the Fleet and its target
	 * @param arrivalTime the time that the Fleet will arrive at its destination
	 * @param task the recoverable task that will follow this task
	 */
	public RecoverableGeneralJumpToDeepSpaceTask(String behaviourUID, DeepSpaceKey target, List<String> waypointsSystemUID, long arrivalTime, RecoverableTask task) {
		super(behaviourUID, task);
		this.target = target;
		this.waypointsSystemUID = waypointsSystemUID;
		this.arrivalTime = arrivalTime;
	}

	/**
	 * The key of the target of the {@link GeneralJumpToDeepSpaceTask} task
	 */
	public DeepSpaceKey getTarget() {
		return target;
	}

	/**
	 * The list of {@link SolarSystem}s between the {@link Fleet} and its ultimate {@link DeepSpace} target
	 */
	public List<String> getWaypointsSystemUID() {
		return waypointsSystemUID;
	}

	/**
	 * @return when the {@link Fleet} would have arrived at its destination in the previous save
	 */
	public long getArrivalTime() {
		return arrivalTime;
	}

	@Override
	public FleetTask recover(Fleet fleet, DiasporaContext context, SolarModel model, FleetTaskCallback callback, RecoveryYellowPages pages, boolean restored) {
		// The target key is kept as is; only the waypoints go through the recovery pages.
		if (model != null) {
			LinkedList<SolarModel> waypoints = new LinkedList<SolarModel>();
			// Waypoints no longer found are skipped, so the route may shrink and even be empty.
			for (String uid : waypointsSystemUID) {
				SolarModel solarModel = pages.getSolarModel(uid);
				if (solarModel != null)
					waypoints.add(solarModel);
			}

			FleetTask chainedTask = null;
			if (this.chainedTask != null) {
				// The chained task is recovered in the current model, not at the DeepSpace target.
				chainedTask = this.chainedTask.recover(fleet, context, model, callback, pages, true);
			}

			GeneralJumpToDeepSpaceTask generalJumpTask = new GeneralJumpToDeepSpaceTask(fleet, context, callback, target, waypoints, chainedTask);
			// The next jump is computed only when not flagged as restored, so a restored task does
			// not jump twice.
			if (!restored)
				generalJumpTask.calculateNextJump();
			return generalJumpTask;
		}
		return null;
	}
}
