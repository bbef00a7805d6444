/*
 * Rebuilds a planetary landing task after loading by looking up the stored target UID in the given
 * solar model. Recovery returns null when the model or the UID is missing, or when the UID does
 * not name a planet.
 */
package diaspora.solar.object.fleet.task;

import diaspora.DiasporaContext;
import diaspora.game.RecoveryYellowPages;
import diaspora.solar.SolarModel;
import diaspora.solar.object.Planet;
import diaspora.solar.object.SolarObject;
import diaspora.solar.object.fleet.Fleet;

public class RecoverablePlanetaryLandingTask extends AbstractRecoverableTask {

	private final String targetUID;

	public RecoverablePlanetaryLandingTask(String behaviourUID, String targetUID, RecoverableTask chainedTask) {
		super(behaviourUID, chainedTask);
		this.targetUID = targetUID;
	}

	public String getTargetUID() {
		return targetUID;
	}

	@Override
	public FleetTask recover(Fleet fleet, DiasporaContext context, SolarModel sm, FleetTaskCallback callback, RecoveryYellowPages rpages, boolean asChained) {
		if (sm == null || targetUID == null) {
			return null;
		}
		SolarObject t = sm.getByUID(targetUID);
		if (t == null || !(t instanceof Planet)) {
			return null;
		}
		// No chained task or asChained handling happens here; the landing is rebuilt from the
		// fleet, context, callback and planet alone.
		return new PlanetaryLandingTask(fleet, context, callback, (Planet) t);
	}

}
