/*
 * Stores what a relative orbit task needs after loading: the UID of the body to orbit and the time
 * the fleet was due to arrive. recover resolves the UID to an Orbitable in the given solar model.
 * It then recovers any chained record first, so the result can be passed into the new
 * RelativeOrbitTask. Only the head of the chain gets its arrival time restored.
 */
package diaspora.solar.object.fleet.task;

import diaspora.DiasporaContext;
import diaspora.game.RecoveryYellowPages;
import diaspora.solar.SolarModel;
import diaspora.solar.object.Orbitable;
import diaspora.solar.object.SolarObject;
import diaspora.solar.object.fleet.Fleet;

public class RecoverableRelativeOrbitTask extends AbstractRecoverableTask {

	private final String orbitableUID;
	private final long arrivalTime;
	
	public RecoverableRelativeOrbitTask(String behaviourUID, String orbitableUID, long arrivalTime, RecoverableTask chainedTask) {
		super(behaviourUID, chainedTask);
		this.orbitableUID = orbitableUID;
		this.arrivalTime = arrivalTime;
	}

	public String getOrbitableUID() {
		return orbitableUID;
	}
	
	public long getArrivalTime() {
		return arrivalTime;
	}

	@Override
	public FleetTask recover(Fleet fleet, DiasporaContext context, SolarModel sm, FleetTaskCallback callback, RecoveryYellowPages rpages, boolean asChained) {
		if (sm == null) {
			return null;
		}
		SolarObject t = sm.getByUID(orbitableUID);
		if (t == null || !(t instanceof Orbitable)) {
			return null;
		}
		FleetTask ct = null;
		if (chainedTask != null) {
			ct = chainedTask.recover(fleet, context, sm, callback, rpages, true);
		}
		RelativeOrbitTask rot = new RelativeOrbitTask(fleet, context, callback, (Orbitable) t, ct);
		// A chained task is not running yet, so only the head task reschedules its orbit entry;
		// chained tasks compute their own arrival time when start runs.
		if (!asChained) {
			rot.recoverArrivalTime(arrivalTime);
		}
		return rot;
	}

}
