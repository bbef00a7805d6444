package diaspora.solar.object.fleet.task;

import diaspora.DiasporaContext;
import diaspora.galactic.object.DeepSpaceKey;
import diaspora.game.RecoveryYellowPages;
import diaspora.solar.SolarModel;
import diaspora.solar.object.fleet.Fleet;

/**
 * Represents a Fleet in the act of determining a route to a DeepSpace before undertaking that journey
 * Allows this Task to be restored to the same point it left it when the game is loaded from a save file
 */
public class RecoverablePendingGeneralJumpToDeepSpaceTask extends AbstractRecoverableTask {
	
	/**
	 * The key of the DeepSpace to which the Fleet wishes to travel
	 */
	private final DeepSpaceKey target;

	public RecoverablePendingGeneralJumpToDeepSpaceTask(String behaviourUID, DeepSpaceKey target, RecoverableTask task) {
		super(behaviourUID, task);
		this.target = target;
	}

	public DeepSpaceKey getTarget() {
		return target;
	}

	@Override
	public FleetTask recover(Fleet fleet, DiasporaContext context, SolarModel model, FleetTaskCallback callback, RecoveryYellowPages pages, boolean hasDockedBefore) {
		// A null model drops the task, even though only the target key is needed.
		if (model != null) {

			FleetTask chainedTask = null;
			if (this.chainedTask != null) {
				chainedTask = this.chainedTask.recover(fleet, context, model, callback, pages, true);
			}

			PendingGeneralJumpToDeepSpaceTask task = new PendingGeneralJumpToDeepSpaceTask(fleet, context, callback, target, chainedTask);
			// The route calculation is started again only when not docked before; otherwise the
			// caller must start it.
			if (!hasDockedBefore)
				task.start();
			return task;
		}
		return null;
	}
}
