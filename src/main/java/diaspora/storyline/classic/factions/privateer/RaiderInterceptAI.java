/*
 * Drives one raider fleet within its current system. Each tick confirms that the fleet is alive
 * and still in the system. If the fleet has no live target in that system, tick picks a hostile
 * fleet from the inherited localFleets and assigns an InterceptTask. Weaker hostiles are
 * preferred, then somewhat stronger ones, choosing by largest volume. If nothing qualifies, the
 * fleet is handed back to the faction controller's resetAssault and tick returns false.
 */
package diaspora.storyline.classic.factions.privateer;

import diaspora.DiasporaContext;
import diaspora.faction.Faction;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.task.InterceptTask;
import diaspora.storyline.classic.AbstractInterceptAI;

public class RaiderInterceptAI extends AbstractInterceptAI {

	public RaiderInterceptAI(PrivateerClassicFactionController factionController, DiasporaContext context, Faction faction, Fleet fleet) {
		super(factionController, context, faction, fleet);
	}

	/**
	 * The counter is cleared, then counts every hostile fleet examined, whatever its threat.
	 */
	protected Fleet selectTargetFleet(AbstractInterceptAI.IntegerReference candidateCounter) {
		candidateCounter.clear();
		
		if(localFleets.size() == 0) return null;
		
		Fleet bestMatch = null;
		Fleet nearMatch = null;
		double bestMatchDistance = 0.0d;
		double nearMatchDistance = 0.0d;
		long bestMatchVolume = 0;
		long nearMatchVolume = 0;
		
		long time = context.getClock().getTimeInMillans();
		long fleetVolume = this.fleet.getVolume();
		double fleetThreat = this.fleet.getThreat();
		
		for(Fleet candidate : localFleets) {
			if(!faction.isHostileTowards(candidate.getFaction())) {
				continue;
			}
			
			candidateCounter.inc();
			
			// Are they too threatening?
			double candidateThreat = candidate.getThreat();
			long candidateVolume = candidate.getVolume();
			// Example: with own threat 10, a hostile at 8 is a best match, one at 15 a near match,
			// and one at 20 or more is skipped.
			if(candidateThreat < fleetThreat) {
				// They are not too threatening.  Keep the biggest such fleet.
				if(bestMatch != null) {
					// The strict comparison keeps the earlier fleet when volumes are equal.
					if(candidateVolume > bestMatchVolume) {
						bestMatch = candidate;
						bestMatchDistance = candidateThreat;
						bestMatchVolume = candidateVolume;
					}
				} else {
					bestMatch = candidate;
					bestMatchDistance = candidateThreat;
					bestMatchVolume = candidateVolume;
				}				
				
			} else if(candidateThreat < (2.0d * fleetThreat)) {
				// It's a near match
				if(nearMatch != null) {
					if(candidateVolume > nearMatchVolume) {
						nearMatch = candidate;
						nearMatchDistance = candidateThreat;
						nearMatchVolume = candidateVolume;
					}
				} else {
					nearMatch = candidate;
					nearMatchDistance = candidateThreat;
					nearMatchVolume = candidateVolume;
				}				
			}
		}
		
		// Any weaker fleet beats every near match.
		return bestMatch != null ? bestMatch : nearMatch;
	}

	protected void resetFleet(AbstractInterceptAI.IntegerReference candidateCounter) {
		factionController.resetAssault(fleet);
	}

	@Override
	public boolean tick(long time) {
		// Dead?
		if(fleet.isDestroyed()) return false;
		
		// Changed system?
		if(fleet.getSolarModel() != solarModel) return false;
		
		// The current target is kept while it lives and stays in this system; only otherwise is a
		// new one searched for.
		Fleet target = fleet.getIntercepting();
		
		// No target?
		if(target == null || target.isDestroyed() || target.getSolarModel() != solarModel) {
			
			// Search out a target
			Fleet newTarget = selectTargetFleet(candidateCounter);
			
			// Again no target?
			if(newTarget == null) {
				
				// Let this fleet idle about
				resetFleet(candidateCounter);
				
				// False tells the caller this AI is finished with the fleet once it has been
				// reset.
				return false;
			}
			
			// Do we have a new target?
			if(newTarget != target) {
				// A new task is made only when the target changes, so a running intercept is not
				// replaced.
				fleet.setTask(new InterceptTask(fleet, context, factionController.getDefaultTaskCallback(fleet), newTarget, Fleet.RANGE));
			}
		}
		
		return true;
	}
}
