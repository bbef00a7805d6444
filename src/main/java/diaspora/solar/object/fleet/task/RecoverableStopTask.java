/*
 * Rebuilds a stop task that carries no state of its own. The solar model, directory, chain flag
 * and any chained record are unused, so recovery never returns null.
 */
package diaspora.solar.object.fleet.task;

import diaspora.DiasporaContext;
import diaspora.game.RecoveryYellowPages;
import diaspora.solar.SolarModel;
import diaspora.solar.object.fleet.Fleet;

public class RecoverableStopTask extends AbstractRecoverableTask {
	
	public RecoverableStopTask(String behaviourUID, RecoverableTask chainedTask) {
		super(behaviourUID, chainedTask);
	}
	
	@Override
	public FleetTask recover(Fleet fleet, DiasporaContext context, SolarModel ignored, FleetTaskCallback callback, RecoveryYellowPages rpages, boolean asChained) {
		return new StopTask(fleet, context, callback);
	}

}
