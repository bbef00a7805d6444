package diaspora.solar.object.fleet.task;

import diaspora.DiasporaContext;
import diaspora.game.RecoveryYellowPages;
import diaspora.solar.SolarModel;
import diaspora.solar.object.InterSystemLink;
import diaspora.solar.object.SolarObject;
import diaspora.solar.object.fleet.Fleet;

import java.util.LinkedList;
import java.util.List;

/**
 * Represents a {@link Fleet} in mid-travel along an {@link InterSystemLink} between neighbouring {@link SolarSystem}s and can therefore
 * have its task restored to the same 'point' it left it when the time comes for it to recover from a save file
 */
public class RecoverableArterialJumpTask extends AbstractRecoverableTask {

	/**
	 * The {@link InterSystemLink} that the {@link Fleet} is using
	 */
	private final String linkUID;

	/**
	 * If the Fleet was global jumping, then this will be the list of {@link SolarSystem}s that the Fleet has yet to visit
	 */
	private final List<String> onwardRouteSystemUID;

	/**
	 * When the {@link Fleet} will reach the end of the {@link InterSystemLink}
	 */
	private final long arrivalTime;

	/**
	 * Creates a description of a {@link Fleet} in the act of making an {@link InterSystemLink} journey
	 * 
	 * @param behaviourUID the UID of the behaviour 'tree' that the Fleet is following
	 * @param linkUID the UID of the {@link InterSystemLink} that the {@link Fleet} is using
	 * @param onwardRouteSystemUID if the {@link Fleet} is global jumping, then this is the list of {@link SolarSystem}s yet to visit
	 * @param arrivalTime when the Fleet will reach its destination
	 * @param task the recoverable task that will follow this task
	 */
	public RecoverableArterialJumpTask(String behaviourUID, String linkUID, List<String> onwardRouteSystemUID, long arrivalTime, RecoverableTask task) {
		super(behaviourUID, task);
		this.linkUID = linkUID;
		this.onwardRouteSystemUID = onwardRouteSystemUID;
		this.arrivalTime = arrivalTime;
	}

	/**
	 * UID of the {@link InterSystemLink} that the {@link Fleet} is using
	 */
	public String getLinkUID() {
		return linkUID;
	}

	/**
	 * If the {@link Fleet} is global jumping, then this is the list of {@link SolarSystem}s the {@link Fleet} has yet to visit
	 */
	public List<String> getOnwardRouteSystemUID() {
		return onwardRouteSystemUID;
	}

	/**
	 * @return when the {@link Fleet} would have arrived at its destination in the previous save
	 */
	public long getArrivalTime() {
		return arrivalTime;
	}

	@Override
	public FleetTask recover(Fleet fleet, DiasporaContext context, SolarModel model, FleetTaskCallback callback, RecoveryYellowPages pages, boolean hasDockedBefore) {
		// A missing model, or a UID that is not an InterSystemLink, drops the task by returning
		// null.
		if (model != null) {
			SolarObject object = model.getByUID(linkUID);
			if (object != null && object instanceof InterSystemLink) {
				InterSystemLink link = (InterSystemLink) object;

				// Recover the onward route
				LinkedList<SolarModel> route = new LinkedList<SolarModel>();
				// Systems no longer found are skipped, so the recovered route may be shorter than
				// the saved one.
				for (String uid : onwardRouteSystemUID) {
					SolarModel solarModel = pages.getSolarModel(uid);
					if (solarModel != null)
						route.add(solarModel);
				}

				FleetTask chainedTask = null;
				if (this.chainedTask != null) {
					// The chained task starts in the last system of the route, or in the link's
					// far system when no route survives.
					if (route.size() > 0) {
						chainedTask = this.chainedTask.recover(fleet, context, route.peekLast(), callback, pages, true);
					} else if (link != null) {
						chainedTask = this.chainedTask.recover(fleet, context, link.getForeignSystem(), callback, pages, true);
					}
				}

				ArterialJumpTask arterialJumpTask = new ArterialJumpTask(fleet, context, callback, link, route, chainedTask);
				// The saved arrival time is restored only for a Fleet not docked before; otherwise
				// the jump timing is left as the new task sets it.
				if (!hasDockedBefore)
					arterialJumpTask.recoverArrivalTime(arrivalTime);
				return arterialJumpTask;
			}
		}
		return null;
	}
}
