/*
 * Rebuilds a Schwarzschild jump task that keeps no state of its own. The solar model, directory,
 * chain flag and any chained record go unused, so recovery never returns null.
 */
package diaspora.solar.object.fleet.task;

import diaspora.DiasporaContext;
import diaspora.game.RecoveryYellowPages;
import diaspora.solar.SolarModel;
import diaspora.solar.object.fleet.Fleet;

public class RecoverableSchwarzschildJumpTask extends AbstractRecoverableTask {
	
	public RecoverableSchwarzschildJumpTask(String behaviourUID, RecoverableTask chainedTask) {
		super(behaviourUID, chainedTask);
	}

	@Override
	public FleetTask recover(Fleet fleet, DiasporaContext context, SolarModel ignored, FleetTaskCallback callback, RecoveryYellowPages rpages, boolean asChained) {
		return new SchwarzschildJumpTask(fleet, context, callback);
	}

}
