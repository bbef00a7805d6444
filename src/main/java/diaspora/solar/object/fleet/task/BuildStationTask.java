package diaspora.solar.object.fleet.task;

import diaspora.DiasporaContext;
import diaspora.faction.Faction;
import diaspora.faction.FactionController;
import diaspora.resource.ResourceType;
import diaspora.solar.SolarModel;
import diaspora.solar.object.Orbitable;
import diaspora.solar.object.OrbitalResourceField;
import diaspora.solar.object.SolarObject;
import diaspora.solar.object.fleet.Fleet;

import javax.swing.SwingUtilities;

/**
 * Builds an orbital station where the fleet orbits: around an orbitable body, or in a resource
 * field for the resource type chosen. The fleet is expected to be in orbit already, which the
 * task it is chained behind sees to.
 */
public class BuildStationTask extends AbstractFleetTask {
	
	private final SolarObject target;
	/**
	 * Null for a station around an orbitable body.
	 */
	private final ResourceType resourceType;

	/**
	 * A station can be built at a resource field or an orbitable body by a mobile fleet, or by
	 * the fleet already orbiting or linked to it.
	 */
	public static boolean canFleetAchieve(Fleet fleet, SolarObject target) {
		// Only a resource field or an orbitable body can take a station.
		if (!(target instanceof OrbitalResourceField || target instanceof Orbitable)) {
			return false;
		}
		// A fleet already orbiting, in the field, or linked to the target qualifies even if it
		// cannot move. Otherwise it must be mobile.
		if (fleet.getOrbiting() == target || fleet.getOrbitingResourceField() == target || fleet.getLinkedPlanet() == target) {
			return true;
		}
		return fleet.isMobile();
	}
	
	// ------------
	// Construction
	// ------------
	public BuildStationTask(Fleet fleet, DiasporaContext context, FleetTaskCallback callback, Orbitable orbitable) {
		super(fleet, context, callback, null);
		// Stored as a SolarObject, so the orbitable passed in must also be one, or this cast
		// throws.
		this.target = (SolarObject) orbitable;
		this.resourceType = null;
	}

	public BuildStationTask(Fleet fleet, DiasporaContext context, FleetTaskCallback callback, OrbitalResourceField field, ResourceType resourceType) {
		super(fleet, context, callback, null);
		this.target = field;
		this.resourceType = resourceType;
	}

	// -------------------------
	// Task interface
	// -------------------------

	@Override
	public void start() {
		// As for a base, the work runs on the Swing event thread.
		Runnable add = new Runnable() {
			/**
			 * Ends the task if the station is added, otherwise fails it.
			 */
			public void run() {
				// The fleet may be destroyed between start() and this event running.
				if (fleet.isDestroyed()) {
					fail();
					return;
				}
				Faction faction = fleet.getFaction();
				// A player faction chooses the structure through the solar frame; the task ends
				// whatever the answer.
				if (faction.isPlayerFaction()) {
					context.getFrameManager().getSolarFrame().watch(fleet);
					fleet.queryAddStructure(context.getFrameManager().getSolarFrame(), resourceType);
					endTask();
				}
				else {
					FactionController factionController = faction.getFactionController();
					// The seed precondition is checked first. addOrbitalFleetMember runs only when
					// it passes, and a null result fails the task.
					if (factionController.checkSeedPrecondition(fleet.getSolarModel())
							&& factionController.addOrbitalFleetMember(context, fleet) != null) {
						endTask();
					}
					else {
						fail();
					}
				}
			}
		};
		
		// start() returns before the station is added, and the task ends or fails later, on the
		// event thread.
		SwingUtilities.invokeLater(add);
	}

    public void dispose() {
    }

	public String getDescription() {
		return "build station";
	}

	public void lastMotionSegmentsComplete(long startTime, long endTime) {
	}
	
	// ---------------
	// Recovery method
	// ---------------
	public RecoverableTask getRecoverableTask() {
		// The target is saved by UID, along with the chained task's saved form.
		return new RecoverableBuildStationTask(getBehaviourUID(), target.getUID(), resourceType, chainedTask == null ? null : chainedTask.getRecoverableTask());
	}

	public String getTargetUID() {
		return target.getUID();
	}
	
	public ResourceType getResourceType() {
		return resourceType;
	}

	public void inhabitantTick() {
	}

	public SolarModel getDestination() {
		return target.getSolarModel();
	}
	
	protected boolean isThisBuildTask(SolarObject object) {
		// Matches only while the task is not terminal, and only the same target object.
		return !isTerminal() && this.target == object;
	}
}
