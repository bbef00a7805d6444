package diaspora.solar.object.fleet.task;

import diaspora.DiasporaContext;
import diaspora.game.RecoveryYellowPages;
import diaspora.solar.SolarModel;
import diaspora.solar.object.fleet.Fleet;

/**
 * Records the results of undertaking a {@link MoveToTask} so that it can be restored to the same place if the game is loaded from a save file
 */
public class RecoverableMoveToTask extends AbstractRecoverableTask {

	/**
	 * The position to which the {@link Fleet} will move
	 */
	private final double targetX;
	private final double targetY;
	private final double targetSpeed;

	public RecoverableMoveToTask(String behaviourUID, double targetX, double targetY, double targetSpeed, RecoverableTask task) {
		super(behaviourUID, task);

		this.targetX = targetX;
		this.targetY = targetY;
		this.targetSpeed = targetSpeed;
	}

	public double getTargetX() {
		return targetX;
	}

	public double getTargetY() {
		return targetY;
	}

	public double getTargetSpeed() {
		return targetSpeed;
	}

	@Override
	public FleetTask recover(Fleet fleet, DiasporaContext context, SolarModel model, FleetTaskCallback callback, RecoveryYellowPages pages, boolean hasDockedBefore) {
		// Never returns null: a move needs no lookup, so it is recovered even when the model is
		// null.
		FleetTask chainedTask = null;
		if (this.chainedTask != null) {
			chainedTask = this.chainedTask.recover(fleet, context, model, callback, pages, true);
		}
		return new MoveToTask(fleet, context, callback, targetX, targetY, targetSpeed, chainedTask);
	}
}
