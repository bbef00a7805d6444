/*
 * Guard AI for Roamer fleets that intercepts a chosen target on each tick. When there is nothing
 * to intercept, it may send the fleet to join the faction's primary sovereign fleet. tick picks
 * the target through the inherited selection and switches the intercept task only when the target
 * changes; otherwise it resets the fleet or falls back to checkRisk. checkRisk keeps a cached
 * total of player mobile threat across ticks in the fields below.
 */
package diaspora.storyline.classic.factions.roamer;

import diaspora.DiasporaContext;
import diaspora.faction.Faction;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.JoinRendezvousAction;
import diaspora.solar.object.fleet.task.InterceptTask;
import diaspora.solar.object.fleet.task.RendezvousTask;
import diaspora.storyline.classic.ClassicFactionController;
import diaspora.storyline.classic.DefaultGuardInterceptAI;

import java.util.Set;

public class RoamerGuardInterceptAI extends DefaultGuardInterceptAI {

    protected final Set<Fleet> playerFleets;
    /**
     * Cached sum, recomputed in checkRisk only when the number of player fleets differs from
     * numPlayerFleets.
     */
    private double playerMobileThreat = 0;
    private int numPlayerFleets = 0;

    public RoamerGuardInterceptAI(ClassicFactionController factionController, DiasporaContext context, Faction faction,
                                  Fleet fleet) {
        super(factionController, context, faction, fleet);
        this.playerFleets = solarModel.getPlayerFleets();
    }

    /**
     * Sends the fleet to rendezvous with and join the sovereign fleet when the player's mobile
     * threat exceeds the sovereign fleet's threat; player fleets that are not mobile are not
     * counted. Example: mobile threats of 30 and 50 total 80, which is above a sovereign threat of
     * 60, so a RendezvousTask is set.
     */
    private void checkRisk() {
        Fleet sovereignFleet = factionController.getPrimarySovereignFleet(solarModel);
        if (sovereignFleet != null) {
            double sovereignThreat = sovereignFleet.getThreat();
            if (numPlayerFleets != playerFleets.size()) {
                playerMobileThreat = 0;
                numPlayerFleets = playerFleets.size();
                for (Fleet fleet : playerFleets) {
                    double threat = fleet.getThreat();
                    if (fleet.isMobile()) playerMobileThreat += threat;
                }
            }
            if (playerMobileThreat > sovereignThreat) {
                fleet.setTask(new RendezvousTask(fleet, context, factionController.getDefaultTaskCallback(fleet),
                        sovereignFleet, Fleet.RANGE, new JoinRendezvousAction()));
            }
        }
    }

    @Override
    public boolean tick(long time) {
        if (fleet.isDestroyed() || fleet.hasActiveJoinTask()) return false;
        Fleet intercepting = fleet.getIntercepting();
        Fleet target = selectTargetFleet(candidateCounter);
        if (target == null) {
            if (fleet.hasActiveJoinTask()) return false;
            // only reset if there have been candidate intercept calculations
            if (candidateCounter.get() > 0) {
                resetFleet();
                return true;
            }
            // no protector needed if no player on map
            if (playerFleets.size() == 0) {
                resetFleet();
                return false;
            }
            checkRisk();
            return true;
        }
        // Keeps the current InterceptTask when the target is unchanged, instead of replacing it on
        // every tick.
        if (target != intercepting) {
            fleet.setTask(new InterceptTask(fleet, context, factionController.getDefaultTaskCallback(fleet),
                    target, Fleet.RANGE));
        }
        return true;
    }
}
