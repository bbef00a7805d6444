/*
 * Saved form of a fleet task. recover rebuilds a live FleetTask, with asChained true for a task
 * that follows another; getChainedTask links the next saved record.
 */
package diaspora.solar.object.fleet.task;

import diaspora.DiasporaContext;
import diaspora.game.RecoveryYellowPages;
import diaspora.solar.SolarModel;
import diaspora.solar.object.fleet.Fleet;

public interface RecoverableTask {

	public FleetTask recover(Fleet fleet, DiasporaContext context, SolarModel sm, FleetTaskCallback callback, RecoveryYellowPages rpages, boolean asChained);
	
	public String getBehaviourUID();
	
	public RecoverableTask getChainedTask();
	
}
