/*
 * Rebuilds an EnterAsteroidFieldTask from saved state. recover looks up the field by UID in the
 * given SolarModel, then recovers any chained task against that same model. Only when restored is
 * false does it pass the saved orbital configuration and arrival time into the new task.
 */
package diaspora.solar.object.fleet.task;

import diaspora.DiasporaContext;
import diaspora.game.RecoveryYellowPages;
import diaspora.solar.SolarModel;
import diaspora.solar.object.OrbitalConfiguration;
import diaspora.solar.object.OrbitalResourceField;
import diaspora.solar.object.SolarObject;
import diaspora.solar.object.fleet.Fleet;

public class RecoverableEnterAsteroidFieldTask extends AbstractRecoverableTask {

	/**
	 * Resolved against the model passed to recover, so the field must exist in that model for
	 * recovery to succeed.
	 */
	private final String fieldUID;
	private final OrbitalConfiguration orbitalConfig;
	/**
	 * When the {@link Fleet} will reach the field
	 */
	private final long arrivalTime;

	public RecoverableEnterAsteroidFieldTask(String behaviourUID, String fieldUID, OrbitalConfiguration orbitalConfig, long arrivalTime, RecoverableTask task) {
		super(behaviourUID, task);
		this.fieldUID = fieldUID;
		this.orbitalConfig = orbitalConfig;
		this.arrivalTime = arrivalTime;
	}

	public String getFieldUID() {
		return fieldUID;
	}

	public OrbitalConfiguration getOrbitalConfig() {
		return orbitalConfig;
	}

	/**
	 * @return when the {@link Fleet} would have arrived at its destination in the previous save
	 */
	public long getArrivalTime() {
		return arrivalTime;
	}

	@Override
	public FleetTask recover(Fleet fleet, DiasporaContext context, SolarModel model, FleetTaskCallback callback, RecoveryYellowPages pages, boolean restored) {
		if (model != null) {
			SolarObject object = model.getByUID(fieldUID);
			if (object != null && object instanceof OrbitalResourceField) {
				OrbitalResourceField field = (OrbitalResourceField) object;

				FleetTask chainedTask = null;
				if (this.chainedTask != null) {
					// Passing true as restored means a chained task of this class skips reapplying
					// its saved orbit and arrival time.
					chainedTask = this.chainedTask.recover(fleet, context, model, callback, pages, true);
				}

				EnterAsteroidFieldTask enterFieldTask = new EnterAsteroidFieldTask(fleet, context, callback, field, chainedTask);
				// When restored is true, the saved orbit and arrival time are ignored.
				if (!restored)
					enterFieldTask.recover(orbitalConfig, arrivalTime);
				return enterFieldTask;
			}
		}
		// Reached when model is null or the UID does not resolve to an OrbitalResourceField.
		return null;
	}
}
