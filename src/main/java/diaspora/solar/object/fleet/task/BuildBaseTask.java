/*
 * Orders a fleet to add a base of a given resource type at a planet. start defers the work to the
 * Swing event thread, where player factions get a structure query. Other factions must pass their
 * controller's seed precondition and add a base fleet member. Success runs endTask, which moves to
 * a chained task or completes; any other outcome fails the task.
 */
package diaspora.solar.object.fleet.task;

import diaspora.DiasporaContext;
import diaspora.faction.Faction;
import diaspora.faction.FactionController;
import diaspora.resource.ResourceType;
import diaspora.solar.SolarModel;
import diaspora.solar.object.Planet;
import diaspora.solar.object.SolarObject;
import diaspora.solar.object.fleet.Fleet;

import javax.swing.SwingUtilities;

public class BuildBaseTask extends AbstractFleetTask {
	
	private final Planet buildSite;
	private final ResourceType baseType;

	/**
	 * A fleet already linked to the planet can build there. Otherwise the planet must have no
	 * linked fleet and the fleet must be mobile.
	 */
	public static boolean canFleetAchieve(Fleet fleet, Planet buildSite) {
		if (buildSite.getLinkedFleet() == fleet) {
			return true;
		}
		return (buildSite.getLinkedFleet() == null && fleet.isMobile());
	}
	
	// ------------
	// Construction
	// ------------
	public BuildBaseTask(Fleet fleet, DiasporaContext context, FleetTaskCallback callback, Planet buildSite, ResourceType baseType) {
		// The task starts with no chained task, but one can be added later through the base-class
		// chaining methods.
		super(fleet, context, callback, null);
		this.buildSite = buildSite;
		this.baseType = baseType;
	}

	// -------------------------
	// Task interface
	// -------------------------

	@Override
	public void start() {
		Runnable add = new Runnable() {
			/**
			 * Ends the task if the base is added, otherwise fails it.
			 */
			public void run() {
				Faction faction = fleet.getFaction();
				// The planet's link is read again here because it may have changed between start
				// and this deferred run.
				Fleet planetFleet = buildSite.getLinkedFleet();
				if (planetFleet == null || planetFleet == fleet) {
					if (faction.isPlayerFaction()) {
						context.getFrameManager().getSolarFrame().watch(fleet);
						fleet.queryAddStructure(context.getFrameManager().getSolarFrame(), baseType);
						// The task ends as soon as the query is raised, without waiting for its
						// outcome.
						endTask();
					}
					else {
						// Final check: preconditions
						FactionController factionController = faction.getFactionController();
						if (factionController.checkSeedPrecondition(buildSite.getSolarModel())) {
							// An unlinked planet is claimed by linking fleet and planet in both
							// directions before the base member is added.
							if (planetFleet == null) {
								planetFleet = fleet;
								fleet.setLinkedPlanet(buildSite);
								buildSite.setLinkedFleet(fleet);
							}
							if (factionController.addBaseFleetMember(context, planetFleet) != null) {
								endTask();
							} 
							else {
								fail();
							}
						}
						else {
							fail();
						}
					}
				}
				else {
					fail();
				}
			}
		};
		
		SwingUtilities.invokeLater(add);
	}

	public void fail() {
		super.fail();
		// This runs after the base-class failure handling, so any failure callback has already
		// fired.
		fleet.removeAIStringValue(120);
	}

    /**
     * Empty, so the dispose call made on interrupt, fail or complete releases nothing here.
     */
    public void dispose() {
    }


	public String getDescription() {
		return "build base";
	}

	public void lastMotionSegmentsComplete(long startTime, long endTime) {
	}
	
	// ---------------
	// Recovery method
	// ---------------
	public RecoverableTask getRecoverableTask() {
		return new RecoverableBuildBaseTask(getBehaviourUID(), buildSite.getUID(), baseType, chainedTask == null ? null : chainedTask.getRecoverableTask());
	}

	public String getPlanetUID() {
		return buildSite.getUID();
	}
	
	public ResourceType getResourceType() {
		return baseType;
	}

	public void inhabitantTick() {
	}

	public SolarModel getDestination() {
		return buildSite.getSolarModel();
	}
	
	protected boolean isThisBuildTask(SolarObject object) {
		// Matches the planet by identity, and only while the task has not been interrupted, failed
		// or completed.
		return !isTerminal() && this.buildSite == object;
	}
}
