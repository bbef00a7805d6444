/*
 * Stores a star orbit task as the star's UID, the orbital configuration being entered and the
 * arrival time. recover resolves the UID to an OrbitableStar in the given solar model. It returns
 * null if the model is absent or the UID names no orbitable star. Otherwise it recovers the
 * chained record first and passes the result to the StarOrbitTask constructor.
 */
package diaspora.solar.object.fleet.task;

import diaspora.DiasporaContext;
import diaspora.game.RecoveryYellowPages;
import diaspora.solar.SolarModel;
import diaspora.solar.object.OrbitableStar;
import diaspora.solar.object.OrbitalConfiguration;
import diaspora.solar.object.SolarObject;
import diaspora.solar.object.fleet.Fleet;

public class RecoverableStarOrbitTask extends AbstractRecoverableTask {
	
	private final String starUID;
	private final OrbitalConfiguration orbitalConfig;
	private final long arrivalTime;

	public RecoverableStarOrbitTask(String behaviourUID, String starUID, OrbitalConfiguration orbitalConfig, long arrivalTime, RecoverableTask chainedTask) {
		super(behaviourUID, chainedTask);
		this.starUID = starUID;
		this.orbitalConfig = orbitalConfig;
		this.arrivalTime = arrivalTime;
	}

	public String getStarUID() {
		return starUID;
	}
	
	public OrbitalConfiguration getOrbitalConfig() {
		return orbitalConfig;
	}
	
	public long getArrivalTime() {
		return arrivalTime;
	}

	@Override
	public FleetTask recover(Fleet fleet, DiasporaContext context, SolarModel sm, FleetTaskCallback callback, RecoveryYellowPages rpages, boolean asChained) {
		if (sm == null) {
			return null;
		}
		SolarObject t = sm.getByUID(starUID);
		if (t == null || !(t instanceof OrbitableStar)) {
			return null;
		}
		FleetTask ct = null;
		if (chainedTask != null) {
			ct = chainedTask.recover(fleet, context, sm, callback, rpages, true);
		}
		StarOrbitTask sot = new StarOrbitTask(fleet, context, callback, (OrbitableStar) t, ct);
		// Only the running head task restores its orbital configuration and arrival time; a
		// chained task has not started.
		if (!asChained) {
			sot.recover(orbitalConfig, arrivalTime);
		}
		return sot;
	}

}
