/*
 * Picks a hostile fleet in the current system for an assaulting fleet to intercept, and hands the
 * fleet back to its faction controller when nothing fits. Each tick keeps an existing intercept
 * while its target is alive and in the same system. Otherwise selectTargetFleet scans localFleets,
 * and tick issues a new InterceptTask for the result or calls resetAssault.
 */
package diaspora.storyline.classic;

import diaspora.DiasporaContext;
import diaspora.faction.Faction;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.task.InterceptTask;

/**
 * Provides <b>NON-SYNCHRONISED</b> methods to adjust the destination for an assault.
 */
public class DefaultAssaultInterceptAI extends AbstractInterceptAI
{
    public DefaultAssaultInterceptAI(AbstractClassicFactionController factionController, DiasporaContext context, Faction faction, Fleet fleet)
    {
        super(factionController, context, faction, fleet);
    }
    
    /**
     * Returns the best fleet to be intercepting, or null if none meet criteria.
     * Resets the counter to the number of hostile fleets that were considered.
     * 
     * @param candidateCounter will be cleared first.
     */
    private Fleet selectTargetFleet(IntegerReference candidateCounter)
    {
        candidateCounter.clear();
        
        final int size = localFleets.size();
        if (size == 0)
        {
            return null;
        }
        
        Fleet preferredTarget = null;
        double preferredTargetThreat = 0d;
        long preferredTargetVolume = 0l;
        long preferredTargetDifference = 0l;
        
        final long time = context.getClock().getTimeInMillans();
        final long volume = fleet.getVolume();
        final double threat = fleet.getThreat();
        
        for (final Fleet targetFleet: localFleets)
        {
            if (!faction.isHostileTowards(targetFleet.getFaction()))
            {
                // Useless target.
                continue;
            }
            
            candidateCounter.inc();
            final double targetFleetThreat = targetFleet.getThreat();
            final long targetFleetVolume = targetFleet.getVolume();
            
            // Only fleets with less than twice this fleet's threat are eligible. Among them the
            // lowest threat wins, and equal threats go to the volume closest to this fleet's. With
            // own threat 10, a target at 25 is skipped, and of two targets at 8 with volume gaps 5
            // and 3, the second is chosen.
            if (targetFleetThreat < (threat * 2d))
            {
                if (preferredTarget == null)
                {
                    preferredTarget = targetFleet;
                    preferredTargetThreat = targetFleetThreat;
                    preferredTargetDifference = Math.abs(targetFleetVolume - volume);
                    
                    continue;
                }
                
                final long targetFleetDifference = Math.abs(targetFleetVolume - volume);
                // Both comparisons are strict, so on a full tie the earlier fleet is kept and the
                // winner depends on localFleets order.
                if (targetFleetThreat < preferredTargetThreat ||
                        (targetFleetThreat == preferredTargetThreat && targetFleetDifference < preferredTargetDifference))
                {
                    preferredTarget = targetFleet;
                    preferredTargetThreat = targetFleetThreat;
                    preferredTargetDifference = targetFleetDifference;
                    
                    continue;
                }
            }
        }
        
        return preferredTarget;
    }
    
    /**
     * Passes this fleet to the faction controller's resetAssault when the assault finds nothing
     * suitable in this system.
     */
    private void resetAssault()
    {
        factionController.resetAssault(fleet);
    }

    @Override
    public boolean tick(long time)
    {
        if (fleet.isDestroyed())
        {
            return false;
        }
        
        if (fleet.getSolarModel() != solarModel)
        {
            // We subsequently moved to another system.
            return false;
        }
        
        final Fleet interceptingFleet = fleet.getIntercepting();
        // A new target is sought only when there is no intercept, or its target is destroyed or
        // has left this system. A live local intercept is kept even if a weaker hostile fleet
        // arrives.
        if (interceptingFleet == null || interceptingFleet.isDestroyed() || interceptingFleet.getSolarModel() != solarModel)
        {
            final Fleet targetFleet = selectTargetFleet(candidateCounter);
            if (targetFleet == null)
            {
                // Nothing suitable here.
                resetAssault();
                
                return false;
            }
            else if (targetFleet != interceptingFleet)
            {
                // Ignore if same as existing.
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
