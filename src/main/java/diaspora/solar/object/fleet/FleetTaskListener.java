/*
 * Receives a fleet together with its updated task through one callback.
 */
package diaspora.solar.object.fleet;

import diaspora.solar.object.fleet.task.FleetTask;

public interface FleetTaskListener {

	void fleetTaskUpdated(Fleet fleet, FleetTask task);

}
