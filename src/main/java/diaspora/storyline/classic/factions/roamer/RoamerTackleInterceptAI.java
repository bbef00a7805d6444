/*
 * Steers one roaming fleet each tick. It keeps its current intercept while the target is alive, is
 * in the same solar model and has no more than four times this fleet's threat; otherwise it asks
 * selectTargetFleet for a new target. When no target turns up, nothing was counted and player
 * fleets exist, checkRisk sums the threat of the mobile player fleets. If that sum beats the
 * faction's primary sovereign fleet, this fleet is sent to rendezvous with that fleet and join it.
 */
package diaspora.storyline.classic.factions.roamer;

import diaspora.DiasporaContext;
import diaspora.faction.Faction;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.JoinRendezvousAction;
import diaspora.solar.object.fleet.task.InterceptTask;
import diaspora.solar.object.fleet.task.RendezvousTask;
import diaspora.storyline.classic.DefaultTackleInterceptAI;

import java.util.Set;

public class RoamerTackleInterceptAI extends DefaultTackleInterceptAI {
	/**
	 * Live set taken from the solar model, so its size can change between ticks without this class
	 * being told.
	 */
	protected final Set<Fleet> playerFleets;

	/**
	 * Cached sum of mobile player threat, recomputed only when the player fleet count differs from
	 * numPlayerFleets.
	 */
	private double playerMobileThreat = 0;
	private int numPlayerFleets = 0;

	public RoamerTackleInterceptAI(RoamerClassicFactionController fc, DiasporaContext ctxt, Faction faction, Fleet fleet) {
		super(fc, ctxt, faction, fleet);
		playerFleets = solarModel.getPlayerFleets();
	}

	private void checkRisk() {
		Fleet fleet = factionController.getPrimarySovereignFleet(solarModel);
		if (fleet != null) {
			double threat = fleet.getThreat();

			// The sum is rebuilt only on a count change, so threat or mobility changes with an
			// unchanged count keep the old total.
			if (numPlayerFleets != playerFleets.size()) {
				playerMobileThreat = 0;
				numPlayerFleets = playerFleets.size();

				for (Fleet f : playerFleets) {
					double s = f.getThreat();
					if (f.isMobile()) {
						playerMobileThreat += s;
					}
				}
			}

			// Example: mobile player threat 120 against a sovereign threat of 100 sends this fleet
			// to join the sovereign fleet.
			if (playerMobileThreat > threat) {
				this.fleet.setTask(new RendezvousTask(this.fleet, context, factionController.getDefaultTaskCallback(this.fleet), fleet, Fleet.RANGE, new JoinRendezvousAction()));
			}
		}
	}

	@Override
	public boolean tick(long time) {
		// A destroyed fleet, or one already on a join task, returns false and gets no new task.
		if (this.fleet.isDestroyed() || this.fleet.hasActiveJoinTask()) {
			return false;
		}

		Fleet intercepting = fleet.getIntercepting();

		// Example: with this fleet at threat 10, a target at 45 exceeds 40, so a new target is
		// chosen.
		if (intercepting == null ||
				intercepting.isDestroyed() ||
				intercepting.getSolarModel() != solarModel ||
				intercepting.getThreat() > fleet.getThreat() * 4) {
			Fleet target = selectTargetFleet(candidateCounter);

			if (target == null) {
				// A positive count from selection with no target resets the fleet and keeps
				// ticking.
				if (candidateCounter.get() > 0) {
					resetFleet();
					return true;
				} else if (playerFleets.size() == 0) {
					// no player fleet
					resetFleet();
					return false;
				}

				checkRisk();

				return true;
			}

			// The intercept task is replaced only for a different target, so an unchanged choice
			// keeps its running task.
			if (target != intercepting) {
				this.fleet.setTask(new InterceptTask(this.fleet, context, this.factionController.getDefaultTaskCallback(this.fleet), target, Fleet.RANGE));
			}
		}

		return true;
	}
}
