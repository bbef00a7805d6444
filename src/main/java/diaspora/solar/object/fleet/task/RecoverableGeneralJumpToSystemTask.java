package diaspora.solar.object.fleet.task;

import diaspora.DiasporaContext;
import diaspora.game.RecoveryYellowPages;
import diaspora.solar.SolarModel;
import diaspora.solar.object.fleet.Fleet;

import java.util.LinkedList;
import java.util.List;

/**
 * Represents a Fleet in the act of global jumping along a given route to a SolarSystem
 * Allows this Task to be restored to the same point it left it when the game is loaded from a save file
 */
public class RecoverableGeneralJumpToSystemTask extends AbstractRecoverableTask {
	
	/**
	 * UID of the SolarSystem towards which the Fleet travels
	 */
	private final String targetUID;
	private final List<String> waypointsSystemUID;
	
	/**
	 * When the Fleet will arrive at its destination
	 */
	private final long arrivalTime;

	public RecoverableGeneralJumpToSystemTask(String behaviourUID, String targetUID, List<String> waypointsSystemUID, long arrivalTime, RecoverableTask task) {
		super(behaviourUID, task);
		this.targetUID = targetUID;
		this.waypointsSystemUID = waypointsSystemUID;
		this.arrivalTime = arrivalTime;
	}

	public String getTargetUID() {
		return targetUID;
	}

	public List<String> getWaypointsSystemUID() {
		return waypointsSystemUID;
	}
	
	/**
	 * @return when the Fleet would have arrived at its destination in the previous save
	 */
	public long getArrivalTime() {
		return arrivalTime;
	}

	@Override
	public FleetTask recover(Fleet fleet, DiasporaContext context, SolarModel model, FleetTaskCallback callback, RecoveryYellowPages pages, boolean hasDockedBefore) {
		if (model != null) {
			// Returns null when the target system cannot be found, dropping the whole chain.
			SolarModel targetModel = pages.getSolarModel(targetUID);
			if (targetModel != null) {
				LinkedList<SolarModel> waypoints = new LinkedList<SolarModel>();
				// Missing waypoint systems are skipped, shortening the route.
				for (String uid : waypointsSystemUID) {
					SolarModel solarModel = pages.getSolarModel(uid);
					if (solarModel != null)
						waypoints.add(solarModel);
				}

				FleetTask chainedTask = null;
				if (this.chainedTask != null) {
					// The chained task starts in the target system, where the Fleet will be once
					// the jump ends.
					chainedTask = this.chainedTask.recover(fleet, context, targetModel, callback, pages, true);
				}

				GeneralJumpToSystemTask generalJumpTask = new GeneralJumpToSystemTask(fleet, context, callback, targetModel, waypoints, chainedTask);
				// The next jump is computed only for a Fleet not docked before.
				if (!hasDockedBefore)
					generalJumpTask.calculateNextJump();
				return generalJumpTask;
			}
		}
		return null;
	}
}
