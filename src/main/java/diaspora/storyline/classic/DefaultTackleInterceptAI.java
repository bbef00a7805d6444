package diaspora.storyline.classic;

import diaspora.DiasporaContext;
import diaspora.faction.Faction;
import diaspora.solar.object.SolarScale;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.task.InterceptTask;

/**
 * Provides <b>NON-SYNCHRONISED</b> methods to adjust the destination for a tackle or interdiction
 * fleet. Tackle goes after the nearest mobile hostile fleet to pin it down, but leaves alone any
 * fleet more than four times its own threat; with no target it goes back to orbit as a guard does.
 */
public class DefaultTackleInterceptAI extends DefaultGuardInterceptAI
{
    public DefaultTackleInterceptAI(ClassicFactionController factionController, DiasporaContext context, Faction faction, Fleet fleet)
    {
        super(factionController, context, faction, fleet);
    }

    /**
     * Returns the nearest mobile hostile fleet that is at most four times this fleet's threat,
     * or null if none. Resets the counter to the number of hostile fleets that were considered.
     *
     * @param candidateCounter will be cleared first.
     */
    @Override
    protected Fleet selectTargetFleet(IntegerReference candidateCounter)
    {
        candidateCounter.clear();

        if (localFleets.size() == 0)
        {
            return null;
        }

        Fleet preferredTarget = null;
        double preferredTargetDistance = 0d;

        // Both positions are predicted for the same moment, so distances compare fleets at one
        // point in time.
        final long time = context.getClock().getTimeInMillans();
        final double threat = fleet.getThreat();

        // navConfig is reused for every target, so the fleet's own position is copied out into x
        // and y before the loop overwrites it.
        fleet.getPerfectPredictedNavigationalConfig(time, navConfig);
        final double x = navConfig.getX();
        final double y = navConfig.getY();

        for (final Fleet targetFleet: localFleets)
        {
            if (!faction.isHostileTowards(targetFleet.getFaction()))
            {
                continue;
            }

            candidateCounter.inc();

            // Static fleets cannot run, so there is nothing to tackle.
            if (!targetFleet.isMobile() || targetFleet.getThreat() > threat * 4d)
            {
                continue;
            }

            targetFleet.getPerfectPredictedNavigationalConfig(time, navConfig);
            final double dx = navConfig.getX() - x;
            final double dy = navConfig.getY() - y;
            // Of two targets at equal distance, the first one found is kept.
            final double distance = SolarScale.pixelsToMetres(Math.sqrt(dx * dx + dy * dy));

            if (preferredTarget == null || distance < preferredTargetDistance)
            {
                preferredTarget = targetFleet;
                preferredTargetDistance = distance;
            }
        }

        return preferredTarget;
    }

    @Override
    public boolean tick(long time)
    {
        // While the fleet is on a join task this AI does not steer it.
        if (fleet.isDestroyed() || fleet.hasActiveJoinTask())
        {
            return false;
        }

        final Fleet interceptingFleet = fleet.getIntercepting();

        // Retarget when there is no live target here, or the target is over four times stronger.
        if (interceptingFleet == null ||
                interceptingFleet.isDestroyed() ||
                interceptingFleet.getSolarModel() != solarModel ||
                interceptingFleet.getThreat() > fleet.getThreat() * 4d)
        {
            // With own threat 5, a current target of 21 is over the limit of 20 and triggers a new
            // choice.
            final Fleet targetFleet = selectTargetFleet(candidateCounter);
            if (targetFleet == null)
            {
                // The fleet goes back to orbit as a guard's would, even when the AI keeps
                // watching.
                resetFleet();

                // Hostile fleets that are too strong or static keep the AI watching.
                return candidateCounter.get() > 0;
            }
            else if (targetFleet != interceptingFleet)
            {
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
