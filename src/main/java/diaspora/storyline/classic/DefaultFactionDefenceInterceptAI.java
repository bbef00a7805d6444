/*
 * Keeps a faction-defence fleet intercepting hostile fleets near the centre of its system, and
 * sends it back to orbit the system's primary orbitable when none is close enough. On each tick,
 * selectTargetFleet measures every hostile fleet's predicted distance from the system origin and
 * picks at most one. tick then either issues an InterceptTask for that fleet or calls resetFleet.
 * candidateCounter carries the count of hostile fleets from selectTargetFleet to tick, where it
 * sets the return value when no target was chosen.
 */
package diaspora.storyline.classic;

import diaspora.DiasporaContext;
import diaspora.faction.Faction;
import diaspora.solar.object.Orbitable;
import diaspora.solar.object.SolarScale;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.task.FleetTask;
import diaspora.solar.object.fleet.task.InterceptTask;
import diaspora.solar.object.fleet.task.RelativeOrbitTask;

/**
 * Provides <b>NON-SYNCHRONISED</b> methods to adjust the destination for an intercept.
 */
public class DefaultFactionDefenceInterceptAI extends AbstractInterceptAI
{
    /**
     * Captured once at construction and may be null; when it is null there is no resetTask, and
     * resetFleet does nothing.
     */
    private final Orbitable orbitable;
    /**
     * Built once and reused, so that resetFleet can recognise it by reference through
     * fleet.getTask().
     */
    private final FleetTask resetTask;
    
    public DefaultFactionDefenceInterceptAI(ClassicFactionController factionController, DiasporaContext context, Faction faction, Fleet fleet)
    {
        super(factionController, context, faction, fleet);
        
        // Initialise once.
        orbitable = solarModel.getPrimaryOrbitable();
        if (orbitable != null)
        {
            resetTask = new RelativeOrbitTask(fleet, context, factionController.getDefaultTaskCallback(fleet), orbitable, null);
        }
        else
        {
            resetTask = null;
        }
    }
    
    /**
     * Returns the best fleet to be intercepting, or null if none meet criteria.
     * Resets the counter to the number of hostile fleets that were considered.
     * 
     * @param candidateCounter will be cleared first.
     */
    protected Fleet selectTargetFleet(IntegerReference candidateCounter)
    {
        candidateCounter.clear();
        
        final int size = localFleets.size();
        if (size == 0)
        {
            return null;
        }
        
        Fleet preferredTarget = null;
        Fleet lastHostileTarget = null;
        double peakMobileThreat = 0d;
        double preferredTargetThreat = 0d;
        
        final long time = context.getClock().getTimeInMillans();
        final double threat = fleet.getThreat();
        
        for (final Fleet targetFleet: localFleets)
        {
            if (!faction.isHostileTowards(targetFleet.getFaction()))
            {
                // Useless target.
                continue;
            }
            
            lastHostileTarget = targetFleet;
            candidateCounter.inc();
            
            final double targetFleetThreat = targetFleet.getThreat();
            
            // Predicted distance from the system origin, in millions of kilometres.
            targetFleet.getPerfectPredictedNavigationalConfig(time, navConfig);
            // The distance is the length of the predicted x,y position converted from pixels to
            // metres. Dividing by 1E09 gives millions of kilometres, so the limit of 100 below
            // means 1E11 metres.
            final double distance = SolarScale.pixelsToMetres(Math.sqrt(navConfig.getX() * navConfig.getX() + navConfig.getY() * navConfig.getY()));
            final double distanceReal = distance / 1E09;
            
            if (distanceReal < 200d)
            {
                if (targetFleet.isMobile())
                {
                    peakMobileThreat = Math.max(peakMobileThreat, targetFleetThreat);
                }
            }
            
            // Only fleets within 100 million km can be preferred, and the winner is the one whose
            // threat is closest to this fleet's own. With own threat 10 and nearby targets at 4
            // and 13, it picks 13 because a gap of 3 beats 6. preferredTargetThreat holds that
            // gap, not a threat.
            if (distanceReal < 100d)
            {
                if (preferredTarget == null)
                {
                    preferredTarget = targetFleet;
                    preferredTargetThreat = Math.abs(targetFleetThreat - threat);
                    
                    continue;
                }
                
                final double targetFleetDifference = Math.abs(targetFleetThreat - threat);
                if (targetFleetDifference < preferredTargetThreat)
                {
                    preferredTarget = targetFleet;
                    preferredTargetThreat = targetFleetDifference;
                    
                    continue;
                }
            }
        }
        
        if (preferredTarget != null)
        {
            return preferredTarget;
        }
        else if (lastHostileTarget != null && candidateCounter.get() == 1)
        {
            lastHostileTarget.getThreat();
            // When nothing is close, a lone hostile fleet is still chased if it is under 3000
            // million km away; with two or more distant hostiles nothing is picked. navConfig is
            // refilled for that fleet before measuring.
            lastHostileTarget.getPerfectPredictedNavigationalConfig(time, navConfig);
            final double distance = SolarScale.pixelsToMetres(Math.sqrt(navConfig.getX() * navConfig.getX() + navConfig.getY() * navConfig.getY()));
            final double distanceREAL = distance / 1E09;
            if (distanceREAL < 3000d)
            {
                return lastHostileTarget;
            }
            else
            {
                return null;
            }
        }
        else
        {
            return null;
        }
    }
    
    protected void resetFleet()
    {
        // The orbit task is set only when it is not already current and the fleet is not already
        // orbiting the primary orbitable, so repeated ticks do not restart it.
        if (resetTask != null && fleet.getTask() != resetTask && fleet.getOrbiting() != orbitable)
        {
            fleet.setTask(resetTask);
        }
    }

    @Override
    public boolean tick(long time)
    {
        // A destroyed fleet, or one with an active join task, is left untouched and the tick
        // returns false.
        if (fleet.isDestroyed() || fleet.hasActiveJoinTask())
        {
            return false;
        }
        
        final Fleet interceptingFleet = fleet.getIntercepting();
        final Fleet targetFleet = selectTargetFleet(candidateCounter);
        if (targetFleet == null)
        {
            // Hostile fleets are present but none qualified, so the fleet goes back to orbit and
            // the tick still returns true. With no hostile fleet at all, it returns false.
            if (candidateCounter.get() > 0)
            {
                resetFleet();
                
                return true;
            }
            else
            {
                // Nothing hostile here.
                
                resetFleet();
                
                return false;
            }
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
        
        return true;
    }
}
