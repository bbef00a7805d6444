/*
 * Drives a system guard fleet. It intercepts hostile fleets near the system centre, orbits the
 * primary orbitable when none qualifies, and joins the system's primary sovereign fleet when
 * hostile threat exceeds four times its own. In the join case, selectTargetFleet changes the
 * fleet's task itself and returns null, and tick then sees the join task and returns false.
 * Otherwise tick issues an InterceptTask for the chosen fleet or calls resetFleet.
 * candidateCounter tells tick whether any hostile fleet was present.
 */
package diaspora.storyline.classic;

import diaspora.DiasporaContext;
import diaspora.faction.Faction;
import diaspora.solar.object.Orbitable;
import diaspora.solar.object.SolarScale;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.JoinRendezvousAction;
import diaspora.solar.object.fleet.task.FleetTask;
import diaspora.solar.object.fleet.task.InterceptTask;
import diaspora.solar.object.fleet.task.RelativeOrbitTask;
import diaspora.solar.object.fleet.task.RendezvousTask;

/**
 * Provides <b>NON-SYNCHRONISED</b> methods to adjust the destination for an intercept.
 */
public class DefaultGuardInterceptAI extends AbstractInterceptAI
{
    /**
     * Captured once at construction and may be null, which disables resetFleet.
     */
    private final Orbitable orbitable;
    /**
     * Reused across ticks so that resetFleet can compare it by reference with the fleet's current
     * task.
     */
    private final FleetTask resetTask;
    
    public DefaultGuardInterceptAI(ClassicFactionController factionController, DiasporaContext context, Faction faction, Fleet fleet)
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
            // The distance is the length of the predicted x,y position in metres, divided by 1E09
            // to give millions of kilometres.
            final double distance = SolarScale.pixelsToMetres(Math.sqrt(navConfig.getX() * navConfig.getX() + navConfig.getY() * navConfig.getY()));
            final double distanceReal = distance / 1E09;
            
            // peakMobileThreat is the highest threat among mobile hostile fleets within 200
            // million km. That ring is wider than the 100 used for picking targets, and the value
            // feeds the join test below.
            if (distanceReal < 200d)
            {
                if (targetFleet.isMobile())
                {
                    peakMobileThreat = Math.max(peakMobileThreat, targetFleetThreat);
                }
            }
            
            // Within 100 million km, the target whose threat is closest to this fleet's wins; with
            // own threat 10, targets at 4 and 13 give gaps 6 and 3, so 13 is chosen.
            // preferredTargetThreat holds the gap.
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
        
        // The join test runs before any target is returned. With own threat 5, a mobile hostile of
        // threat 25 within 200 million km exceeds 20 and starts the rendezvous, even if a weaker
        // target is close. With own threat 0, any positive threat triggers it.
        if (peakMobileThreat > threat * 4d)
        {
            // Too much to defend this system with, so join the sovereign fleet.
            final Fleet sovereignFleet = factionController.getPrimarySovereignFleet(solarModel);
            if (sovereignFleet != null)
            {
                fleet.setTask(new RendezvousTask
                (
                    fleet,
                    context,
                    factionController.getDefaultTaskCallback(fleet),
                    sovereignFleet,
                    Fleet.RANGE,
                    new JoinRendezvousAction()
                ));
                
                // Returning null after starting the rendezvous makes tick stop at
                // hasActiveJoinTask. While the join is active, later ticks stop there too and the
                // AI is deactivated.
                return null;
            }
            else
            {
                // Without a sovereign fleet, the guard fights on with the near target, which may
                // be null.
                return preferredTarget;
            }
        }
        else if (preferredTarget != null)
        {
            return preferredTarget;
        }
        else if (lastHostileTarget != null && candidateCounter.get() == 1)
        {
            lastHostileTarget.getThreat();
            lastHostileTarget.getPerfectPredictedNavigationalConfig(time, navConfig);
            final double distance = SolarScale.pixelsToMetres(Math.sqrt(navConfig.getX() * navConfig.getX() + navConfig.getY() * navConfig.getY()));
            final double distanceREAL = distance / 1E09;
            // When nothing is close and exactly one hostile fleet exists, it is considered only if
            // it is under 3000 million km away.
            if (distanceREAL < 3000d)
            {
                // The lone distant hostile faces the same fourfold test on its own threat, whether
                // or not it is mobile.
                if (lastHostileTarget.getThreat() > threat * 4d)
                {
                    // Too much to defend this system with, so join the sovereign fleet.
                    final Fleet sovereignFleet = factionController.getPrimarySovereignFleet(solarModel);
                    if (sovereignFleet != null)
                    {
                        fleet.setTask(new RendezvousTask
                        (
                            fleet,
                            context,
                            factionController.getDefaultTaskCallback(fleet),
                            sovereignFleet,
                            Fleet.RANGE,
                            new JoinRendezvousAction()
                        ));
                        
                        return null;
                    }
                    else
                    {
                        return lastHostileTarget;
                    }
                }
                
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
        // The orbit task is applied only if it is not already current and the fleet is not already
        // orbiting the primary orbitable, so repeated ticks do not restart it.
        if (resetTask != null && fleet.getTask() != resetTask && fleet.getOrbiting() != orbitable)
        {
            fleet.setTask(resetTask);
        }
    }

    @Override
    public boolean tick(long time)
    {
        // A destroyed fleet, or one already on an active join task, is left untouched.
        if (fleet.isDestroyed() || fleet.hasActiveJoinTask())
        {
            return false;
        }
        
        final Fleet interceptingFleet = fleet.getIntercepting();
        final Fleet targetFleet = selectTargetFleet(candidateCounter);
        if (targetFleet == null)
        {
            // This check runs again because selectTargetFleet may have just started a rendezvous,
            // and continuing to resetFleet would replace it with the orbit task.
            if (fleet.hasActiveJoinTask())
            {
                return false;
            }
            // Hostile fleets are present but none was chosen, so the fleet returns to orbit and
            // the tick reports true. With none present, it reports false.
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
