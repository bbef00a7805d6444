package diaspora.solar.object.fleet.task;

import diaspora.DiasporaContext;
import diaspora.game.RecoveryYellowPages;
import diaspora.resource.ResourceType;
import diaspora.solar.SolarModel;
import diaspora.solar.object.Planet;
import diaspora.solar.object.SolarObject;
import diaspora.solar.object.fleet.Fleet;

/**
 * Represents a Fleet that has already undertaken a {@link BuildBaseTask} and has been de-serialised from a save file
 */
public class RecoverableBuildBaseTask extends AbstractRecoverableTask {
	
	/**
	 * UID of the {@link Planet} on which the base is built
	 */
	private final String targetUID;
	private final ResourceType resourceType;
	
	public RecoverableBuildBaseTask(String behaviourUID, String targetUID, ResourceType resourceType, RecoverableTask task) {
		super(behaviourUID, task);
		this.targetUID = targetUID;
		this.resourceType = resourceType;
	}
		
	public String getTargetUID() {
		return targetUID;
	}

	@Override
	public FleetTask recover(Fleet fleet, DiasporaContext context, SolarModel model, FleetTaskCallback callback, RecoveryYellowPages pages, boolean hasDockedBefore) {
		// Returns null when the model or target is missing or the target is no longer a Planet;
		// any chained task is dropped.
		if (model != null && targetUID != null) {
			SolarObject targetObject = model.getByUID(targetUID);
			if (targetObject != null && targetObject instanceof Planet) {
				// The saved chained task is not recovered here.
				return new BuildBaseTask(fleet, context, callback, (Planet) targetObject, resourceType);
			}
		}
		return null;
	}

}
