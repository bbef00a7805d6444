package diaspora.solar.object.fleet.task;

import diaspora.DiasporaContext;
import diaspora.game.RecoveryYellowPages;
import diaspora.resource.ResourceType;
import diaspora.solar.SolarModel;
import diaspora.solar.object.Orbitable;
import diaspora.solar.object.OrbitalResourceField;
import diaspora.solar.object.SolarObject;
import diaspora.solar.object.fleet.Fleet;

/**
 * Records the results of undertaking a {@link BuildStationTask} so that it can be restored to the same place if the game is loaded from a save file
 */
public class RecoverableBuildStationTask extends AbstractRecoverableTask {

	/**
	 * UID of the object at which the {@link Station} is built
	 */
	private final String targetUID;
	/**
	 * The {@link ResourceType} passed on to the recovered task when the target is an {@link OrbitalResourceField}
	 */
	private final ResourceType resourceType;

	/**
	 * Record the attributes of a {@link Fleet} that is in the process of building a resource {@link Station}
	 * 
	 * @param behaviourUID UID of the logic that is being followed
	 * @param targetUID the {@link Station}'s target
	 * @param resourceType the {@link ResourceType} used when the target is an {@link OrbitalResourceField}
	 * @param task a following {@link RecoverableTask}
	 */
	public RecoverableBuildStationTask(String behaviourUID, String targetUID, ResourceType resourceType, RecoverableTask task) {
		super(behaviourUID, task);
		this.targetUID = targetUID;
		this.resourceType = resourceType;
	}

	/**
	 * @return the UID of the target of the {@link BuildStationTask}
	 */
	public String getTargetUID() {
		return targetUID;
	}

	@Override
	public FleetTask recover(Fleet fleet, DiasporaContext context, SolarModel model, FleetTaskCallback callback, RecoveryYellowPages pages, boolean restored) {
		// Returns null when the model or target is missing.
		if (model != null && targetUID != null) {
			SolarObject targetObject = model.getByUID(targetUID);
			// OrbitalResourceField is tested first so a field that is also Orbitable keeps its
			// resource type.
			if (targetObject != null && targetObject instanceof OrbitalResourceField) {
				return new BuildStationTask(fleet, context, callback, (OrbitalResourceField) targetObject, resourceType);
			} else if (targetObject != null && targetObject instanceof Orbitable) {
				// Plain Orbitable targets take no resource type; the saved one is ignored.
				return new BuildStationTask(fleet, context, callback, (Orbitable) targetObject);
			}
		}
		// The saved chained task is not recovered on any path.
		return null;
	}
}
