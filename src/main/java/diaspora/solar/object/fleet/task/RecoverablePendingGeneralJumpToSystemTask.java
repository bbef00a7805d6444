package diaspora.solar.object.fleet.task;

import diaspora.DiasporaContext;
import diaspora.game.RecoveryYellowPages;
import diaspora.solar.SolarModel;
import diaspora.solar.object.fleet.Fleet;

/**
 * Represents a {@link Fleet} in the act of determining a route to a {@link SolarSystem} before undertaking that journey. Allows
 * this {@link AbstractRecoverableTask} to be restored to the same point it left it when the game is loaded from a save file
 */
public class RecoverablePendingGeneralJumpToSystemTask extends AbstractRecoverableTask {

	/**
	 * The UID of the {@link SolarSystem} to which the {@link Fleet} wishes to travel
	 */
	private final String targetUID;

	/**
	 * Creates a description of a {@link Fleet} in the act of determining a route to a {@link SolarSystem} before undertaking that journey
	 * 
	 * @param behaviourUID the UID of the behaviour that the {@link Fleet} is following
	 * @param targetUID UID of the {@link SolarSystem} to which the {@link Fleet} wishes to travel
	 * @param task the {@link AbstractRecoverableTask} that the Fleet will undertake after this {@link AbstractRecoverableTask}
	 */
	public RecoverablePendingGeneralJumpToSystemTask(String behaviourUID, String targetUID, RecoverableTask task) {
		super(behaviourUID, task);
		this.targetUID = targetUID;
	}

	public String getTargetUID() {
		return targetUID;
	}

	@Override
	public FleetTask recover(Fleet fleet, DiasporaContext context, SolarModel model, FleetTaskCallback callback, RecoveryYellowPages pages, boolean hasDockedBefore) {
		// Returns null when the model or the target system cannot be found.
		if (model != null) {

			SolarModel targetModel = pages.getSolarModel(targetUID);
			if (targetModel != null) {
				FleetTask chainedTask = null;
				if (this.chainedTask != null) {
					// The chained task is recovered in the target system, where it will run after
					// the jump.
					chainedTask = this.chainedTask.recover(fleet, context, targetModel, callback, pages, true);
				}

				PendingGeneralJumpToSystemTask task = new PendingGeneralJumpToSystemTask(fleet, context, callback, targetModel, chainedTask);
				// Start queues a fresh route calculation; when docked before the task is returned
				// unstarted.
				if (!hasDockedBefore)
					task.start();
				return task;
			}
		}
		return null;
	}
}
