package diaspora.storyline.classic;

import diaspora.DiasporaContext;
import diaspora.faction.Faction;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.task.InterceptTask;

/**
 * Provides <b>NON-SYNCHRONISED</b> methods to adjust the destination for a scout. A scout only
 * goes after hostile fleets weaker than itself; when every hostile fleet here is stronger it is
 * handed back to its controller to scout elsewhere.
 */
public class DefaultScoutInterceptAI extends AbstractInterceptAI
{
    public DefaultScoutInterceptAI(AbstractClassicFactionController factionController, DiasporaContext context, Faction faction, Fleet fleet)
    {
        super(factionController, context, faction, fleet);
    }

    /**
     * Returns the weakest hostile fleet whose threat is below this fleet's, or null if none.
     * Resets the counter to the number of hostile fleets that were considered.
     *
     * @param candidateCounter will be cleared first.
     */
    protected Fleet selectTargetFleet(IntegerReference candidateCounter)
    {
        // Clearing first makes the count cover this call only.
        candidateCounter.clear();

        if (localFleets.size() == 0)
        {
            return null;
        }

        Fleet preferredTarget = null;
        double preferredTargetThreat = 0d;

        final double threat = fleet.getThreat();

        for (final Fleet targetFleet: localFleets)
        {
            if (!faction.isHostileTowards(targetFleet.getFaction()))
            {
                continue;
            }

            candidateCounter.inc();

            final double targetFleetThreat = targetFleet.getThreat();
            // The comparison is strict, so a hostile exactly as strong as the scout is never
            // chosen. Of two equally weak targets the first one found is kept.
            if (targetFleetThreat < threat && (preferredTarget == null || targetFleetThreat < preferredTargetThreat))
            {
                preferredTarget = targetFleet;
                preferredTargetThreat = targetFleetThreat;
            }
        }

        return preferredTarget;
    }

    @Override
    public boolean tick(long time)
    {
        if (fleet.isDestroyed())
        {
            return false;
        }

        // The scout has moved on to another system.
        if (fleet.getSolarModel() != solarModel)
        {
            // A scout that has left this system is no longer this AI's concern.
            return false;
        }

        final Fleet interceptingFleet = fleet.getIntercepting();
        // The current target is kept while it lives here, even if it has grown stronger than the
        // scout; only a lost target leads to a new choice.
        if (interceptingFleet == null || interceptingFleet.isDestroyed() || interceptingFleet.getSolarModel() != solarModel)
        {
            final Fleet targetFleet = selectTargetFleet(candidateCounter);
            if (targetFleet == null)
            {
                // Nothing here that a scout can take on.
                factionController.resetScout(fleet);

                // The controller has taken the fleet back, so this AI reports it has nothing more
                // to do.
                return false;
            }
            else if (targetFleet != interceptingFleet)
            {
                // Only a different target gets a new task, so an intercept already under way is
                // not restarted.
                fleet.setTask(new InterceptTask
                (
                    fleet,
                    context,
                    factionController.getDefaultTaskCallback(fleet),
                    targetFleet,
                    Fleet.RANGE
                ));
            }
        }

        return true;
    }
}
