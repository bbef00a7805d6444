package diaspora.solar.object.fleet.task;

import diaspora.DiasporaContext;
import diaspora.game.RecoveryYellowPages;
import diaspora.solar.SolarModel;
import diaspora.solar.object.fleet.Fleet;

/**
 * Records the results of undertaking an {@link InterceptTask} so that it can be restored to the same place if the game is loaded from a save file
 */
public class RecoverableInterceptTask extends AbstractRecoverableTask {

	/**
	 * UID of the {@link Fleet} being intercepted
	 */
	private final String targetUID;

	/**
	 * The range that the intercepting {@link Fleet} needs to be from its target {@link Fleet}
	 */
	private final double range;

	/**
	 * Record the attributes of a {@link Fleet} that is in the process of intercepting another {@link Fleet}
	 * 
	 * @param behaviourUID UID of the logic that is being followed
	 * @param targetUID UID of the {@link Fleet} being intercepted
	 * @param range the range the {@link Fleet} wants to be from the Fleet
	 * @param task a following {@link RecoverableTask}
	 */
	public RecoverableInterceptTask(String behaviourUID, String targetUID, double range, RecoverableTask task) {
		super(behaviourUID, task);
		this.targetUID = targetUID;
		this.range = range;
	}

	/**
	 * @return the UID of the target {@link Fleet} being intercepted
	 */
	public String getTargetUID() {
		return targetUID;
	}

	/**
	 * @return the range that the moving {@link Fleet} must be from its target {@link Fleet}
	 */
	public double getRange() {
		return range;
	}

	@Override
	public FleetTask recover(Fleet fleet, DiasporaContext context, SolarModel model, FleetTaskCallback callback, RecoveryYellowPages pages, boolean hasDockedBefore) {
		if (model != null) {
			// Returns null when the target Fleet no longer exists.
			Fleet interceptTarget = pages.getFleet(targetUID);
			if (interceptTarget != null) {
				FleetTask chainedTask = null;
				if (this.chainedTask != null) {
					chainedTask = this.chainedTask.recover(fleet, context, model, callback, pages, true);
				}
				InterceptTask interceptTask = new InterceptTask(fleet, context, callback, interceptTarget, range, chainedTask);
				// The intercept link on the Fleet is set only when not docked before; the task
				// itself is always rebuilt.
				if (!hasDockedBefore)
					fleet.setIntercepting(interceptTarget);
				return interceptTask;
			}
		}
		return null;
	}
}
