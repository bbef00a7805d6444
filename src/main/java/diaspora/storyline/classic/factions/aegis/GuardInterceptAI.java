package diaspora.storyline.classic.factions.aegis;

import diaspora.DiasporaContext;
import diaspora.ai.AICallback;
import diaspora.faction.Faction;
import diaspora.solar.SolarModel;
import diaspora.solar.object.Orbitable;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.task.InterceptTask;

/**
 * Steers an Aegis guard fleet while hostile fleets are in its system: it intercepts the hostile
 * fleet with the lowest threat first, so it wears intruders down one at a time, and goes back to
 * orbit the system's primary once none is left.
 */
public class GuardInterceptAI implements AICallback {
	private final DiasporaContext context;
	private final Faction faction;
	private final Fleet fleet;
	private final SolarModel solarModel;

	public GuardInterceptAI(DiasporaContext context, Faction faction, Fleet fleet) {
		this.context = context;
		this.faction = faction;
		this.fleet = fleet;
		// Taken once here; tick compares the fleet's current system against it to tell whether the
		// guard has left its home system.
		this.solarModel = fleet.getSolarModel();
	}

	/**
	 * The hostile fleet of lowest threat in the system, or null if there is none.
	 */
	private Fleet selectTargetFleet() {
		Fleet target = null;
		double targetThreat = 0d;
		for (Fleet candidate : solarModel.getFleets()) {
			if (candidate.isDestroyed() || !faction.isHostileTowards(candidate.getFaction())) {
				continue;
			}
			double threat = candidate.getThreat();
			// The first hostile fleet is taken whatever its threat. After that only a strictly
			// lower threat replaces it, so on a tie the fleet met first in getFleets() order wins.
			if (target == null || threat < targetThreat) {
				target = candidate;
				targetThreat = threat;
			}
		}
		return target;
	}

	@Override
	public boolean tick(long now) {
		// A destroyed guard, or one that has left its system, is done.
		if (fleet.isDestroyed() || fleet.getSolarModel() != solarModel) {
			return false;
		}

		Fleet intercepting = fleet.getIntercepting();
		// A running intercept is left alone while its target is alive and still in this system,
		// even if a weaker hostile arrives. A new target is picked only once that ends.
		if (intercepting != null && !intercepting.isDestroyed() && intercepting.getSolarModel() == solarModel) {
			return true;
		}

		Fleet target = selectTargetFleet();
		if (target == null) {
			// Nothing hostile left: back to orbit.
			Orbitable primary = solarModel.getPrimaryOrbitable();
			if (primary != null) {
				fleet.orbit(primary);
			}
			// The AI ends here either way. With no primary the fleet keeps whatever task it had.
			return false;
		}

		fleet.setTask(new InterceptTask(fleet, context, AegisClassicFactionController.DEFAULT_TASK_CALLBACK, target, Fleet.RANGE));
		return true;
	}

	@Override
	public String toString() {
		return "GuardInterceptAI for " + fleet;
	}
}
