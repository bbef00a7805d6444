package diaspora.solar.object.fleet.task;

import diaspora.DiasporaContext;
import diaspora.faction.Faction;
import diaspora.solar.SolarModel;
import diaspora.solar.object.Planet;
import diaspora.solar.object.fleet.Fleet;

import javax.swing.SwingUtilities;

/**
 * Lands a {@link Fleet} on a {@link Planet}, linking the Fleet and the Planet to each other
 */
public class PlanetaryLandingTask extends AbstractFleetTask {

	/**
	 * The {@link Planet} on which the Fleet will land
	 */
	private final Planet planet;

	/**
	 * A {@link Fleet} can land only if it is mobile and the {@link Planet} has no linked Fleet
	 * 
	 * @param fleet the {@link Fleet} that wishes to land
	 * @param planet the {@link Planet} to be colonised (or captured)
	 * @return whether the Fleet can land on the Planet
	 */
	public static boolean canFleetAcheive(Fleet fleet, Planet planet) {
		// Only checks for any linked Fleet; the faction check in start happens later, when the
		// landing runs.
		return planet.getLinkedFleet() == null && fleet.isMobile();
	}

	/**
	 * Create a task that will direct a {@link Fleet} to land on a {@link Planet}
	 * 
	 * @param fleet the {@link Fleet} trying to land on a {@link Planet}
	 * @param context provides access to various parts of the UI and 'back end'
	 * @param callback may be notified when this task ends
	 * @param planet the {@link Planet} to be occupied
	 */
	public PlanetaryLandingTask(Fleet fleet, DiasporaContext context, FleetTaskCallback callback, Planet planet) {
		super(fleet, context, callback, null);
		this.planet = planet;
	}

	@Override
	public void start() {
		// Deferred to the Swing thread so the Fleet and Planet links are read and written on one
		// thread.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				Faction faction = fleet.getFaction();
				Fleet linkedFleet = planet.getLinkedFleet();
				// A Planet held by another Faction's Fleet fails the task.
				if (linkedFleet != null && linkedFleet.getFaction() != faction)
					fail();
				else {
					// A Planet already held by a Fleet of the same Faction also fails; only an
					// unlinked Planet can be landed on.
					if (linkedFleet == null) {
						Fleet mergedFleet = fleet;
						// Both sides are linked before endTask so anything run when the task ends
						// sees the landing.
						fleet.setLinkedPlanet(planet);
						planet.setLinkedFleet(mergedFleet);

						// Landing completes this task
						endTask();
					} else {
						fail();
					}
				}
			}
		});
	}

	@Override
	public void dispose() {
	}

	@Override
	public String getDescription() {
		return "land on " + planet.getName();
	}

	@Override
	public void lastMotionSegmentsComplete(long currentTime, long timeStep) {
	}

	@Override
	public RecoverableTask getRecoverableTask() {
		// The chain is null in the constructor, so the saved chained task is normally null.
		return new RecoverablePlanetaryLandingTask(getBehaviourUID(), planet.getUID(), chainedTask == null ? null : chainedTask.getRecoverableTask());
	}

	/**
	 * @return the UID of the {@link Planet} on which the {@link Fleet} will land
	 */
	public String getPlanetUID() {
		return planet.getUID();
	}

	@Override
	public void inhabitantTick() {
	}

	@Override
	public SolarModel getDestination() {
		return planet.getSolarModel();
	}
}
