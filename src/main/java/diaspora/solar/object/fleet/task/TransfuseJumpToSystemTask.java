/*
 * Carries a fleet to a target solar system, possibly through deep space locations on the way. When
 * intermediate is null the next jump goes straight into target. Otherwise it goes into the
 * intermediate deep space, interdiction is checked there, the fleet's next step towards target is
 * computed, and start runs again. Each cycle has start plan motion to a seeded jump point and
 * schedule run at the arrival time, then run check the predicted position and move the fleet. On
 * arrival, endTask hands over to the chained task or else to an orbit task in the system the fleet
 * is now in.
 */
package diaspora.solar.object.fleet.task;

import diaspora.DiasporaContext;
import diaspora.galactic.object.DeepSpace;
import diaspora.galactic.object.DeepSpaceKey;
import diaspora.solar.SolarModel;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.interdiction.InterdictionUtil;
import diaspora.solar.object.fleet.motion.MotionPlan;
import diaspora.solar.object.fleet.motion.NavigationalConfiguration;

import java.awt.geom.Point2D;
import java.util.LinkedList;
import java.util.Random;
import java.util.logging.Logger;

/* TODO share much with TransfuseJumpToDeepSpaceTask (other than extending SystemJumpTask as latter) */
public class TransfuseJumpToSystemTask extends SystemJumpTask implements Runnable, TransfuseJumpTask {
    private static final Logger logger = Logger
            .getLogger(TransfuseJumpToSystemTask.class.getName());

    /**
     * Next deep space hop, or null when the next jump lands directly in target; it is rewritten
     * after each intermediate hop.
     */
    private DeepSpaceKey intermediate;
    private final SolarModel target;
    
    private long arrivalTime;
    
    public TransfuseJumpToSystemTask(final Fleet fleet,
            final DiasporaContext context,
            final FleetTaskCallback callback,
            final DeepSpaceKey intermediate,
            final SolarModel target,
            final FleetTask chainedTask) {
        super(fleet, context, callback, chainedTask);
        
        this.intermediate = intermediate;
        this.target = target;
    }
    
    public DeepSpaceKey getIntermediate() {
        return intermediate;
    }
    
    public String getTargetUID() {
        return target.getUID();
    }
    
    @Override
    public SolarModel getTarget() {
        return target;
    }
    
    /**
     * Departure point around the fleet's current system, aimed at target when there is no
     * intermediate and at the intermediate otherwise.
     */
    private final Point2D.Double getJumpPoint() {
        if (intermediate == null)
            return getJumpPoint(
                    fleet.getSolarModel().getSystemSeed(),
                    target.getSystemSeed(),
                    fleet.getSolarModel().getNextLinkMinorAxis());
        else
            return getJumpPoint(
                    fleet.getSolarModel().getSystemSeed(),
                    intermediate.getSeed(),
                    fleet.getSolarModel().getNextLinkMinorAxis());
    }
    
    /**
     * Arrival point on the destination side: the seeds are swapped and the destination's own
     * radius is used, so it differs from the departure point even for the same pair.
     */
    private final Point2D.Double getReverseJumpPoint() {
        if (intermediate == null)
            return getJumpPoint(
                    target.getSystemSeed(),
                    fleet.getSolarModel().getSystemSeed(),
                    target.getNextLinkMinorAxis());
        else
            return getJumpPoint(
                    intermediate.getSeed(),
                    fleet.getSolarModel().getSystemSeed(),
                    intermediate.getNextLinkMinorAxis());
    }
    
    /**
     * Seed 31 * source + destination, one random angle, and a point at that radius; seeds 3 and 4
     * give 97 while 4 and 3 give 128, so the two directions land at different angles.
     */
    private final Point2D.Double getJumpPoint(
            final long sourceSeed, final long destinationSeed, final int radius) {
        /* point on a circle of the given radius, angle seeded by both seeds */

        final Random r = new Random(31 * sourceSeed + destinationSeed);

        final double angle = r.nextDouble() * Math.PI * 2;

        final double x = radius * Math.cos(angle);
        final double y = radius * Math.sin(angle);

        return new Point2D.Double(x, y);
    }
    
    public void start() {
        if (fleet.isDestroyed())
            return;

        // For an empty fleet nothing moves or is scheduled, and the task does not end.
        if (fleet.getNumberOfMembers() == 0) {
            /* no spaceships to jump */
            return;
        }

        final long now = context.getClock().getTimeInMillans();
        
        /* move fleet to appropiate location */
        final Point2D.Double jumpPoint = getJumpPoint();

        final double dy = fleet.getY() - jumpPoint.y;
        final double dx = fleet.getX() - jumpPoint.x;

        final double distance = Math.sqrt(dx * dx + dy * dy);

        // Closer than one hundredth of Fleet.RANGE counts as being there, so run is scheduled for
        // now.
        if (distance < Fleet.RANGE/100.) {
            /* already in range */
            arrivalTime = now;
            context.getTaskManager().scheduleAbsolute(this, arrivalTime);
        } else {
            final LinkedList segments = MotionPlan.getMotionSegmentsTo(
                    fleet.getX(), fleet.getY(),
                    fleet.getAngle(),
                    fleet.getSpeed(), fleet.getAcceleration(),
                    jumpPoint.x, jumpPoint.y,
                    0,
                    now);
            
            if (segments == null) {
                logger.info(fleet + " [" + fleet.getNumberOfMembers() + " members] (" + fleet.getFaction()
                        + "): no motion {transfuse to system}");
                fail();
                return;
            } else {
                
                arrivalTime = MotionPlan.getETA(segments, now);
                
                fleet.setMotionSegments(segments, now);
                
                context.getTaskManager().scheduleAbsolute(this, arrivalTime);
            }
        }
    }

    /**
     * Restores only the arrival time and the schedule; the motion path is not replanned.
     */
    public void recoverArrivalTime(final long arrivalTime) {
        /* similar to start()*/
        this.arrivalTime = arrivalTime;
        
        context.getTaskManager().scheduleAbsolute(this, arrivalTime);
    }
    
    /* endTask is overridden to continue the chain or to start an orbit task */
    @Override
    protected void endTask() {
        // Order matters: a chained task always wins, and an orbit is started only if this task is
        // still the fleet's current one, so a task set in the meantime is not overwritten.
        if (chainedTask != null)
            /* announce chained task by default */
            fleet.setTask(chainedTask, true);
        else if (fleet.getTask() == this) {
            // Looks up the orbit task for whatever solar model the fleet is in when this runs; a
            // null result just completes the task.
            final FleetTask orbitTsk = getOrbitTask(fleet.getSolarModel());
                
            if (orbitTsk != null)
                fleet.setTask(orbitTsk, true);
            else
                complete();
        } else
            /* the fleet already has another task */
            complete();
    }

    public void run() {
        if (!isActive)
            return;
        
        if (fleet.isDestroyed())
            return;
        
        if (!fleet.isJumpCapable()) {
            fleet.raiseJumpIncapableAlert();
            fail();
            return;
        }
        
        /* system jump can be from core or intermediate */
        final Point2D.Double jumpPoint = getJumpPoint();
        // Both points are computed before the fleet is added to any new model, so they come from
        // the model the fleet is in at arrival and from the current intermediate.
        final Point2D.Double reverseJumpPoint = getReverseJumpPoint();
        
        final NavigationalConfiguration navConfig =
            new NavigationalConfiguration();
        // Distance is measured from the position predicted at arrivalTime.
        fleet.getPerfectPredictedNavigationalConfig(arrivalTime, navConfig);
        
        final double dy = navConfig.getY() - jumpPoint.y;
        final double dx= navConfig.getX() - jumpPoint.x;
        
        final double distance = Math.sqrt(dx * dx + dy * dy);
        
        // The jump is refused only when the fleet is farther than Fleet.RANGE and was also drawn
        // less than 500 ms ago; at twice RANGE with a draw 800 ms ago, the jump still proceeds.
        if (distance > Fleet.RANGE
                && System.currentTimeMillis() - fleet.getLastDrawnMillis() < 500) {
            logger.info(fleet.getName()
                    + "." + hashCode() + ": jump failed" +
                    " (not in range dist= " + distance
                    + ", range=" + Fleet.RANGE + ")");
            
            retry();
        } else {
            // Direct jump: the fleet joins target at the reverse point and the task ends, which
            // may start an orbit.
            if (intermediate == null) {
                target.addSolarObject(fleet);
                fleet.setLocation(reverseJumpPoint.x, reverseJumpPoint.y);
                
                endTask();
            } else {
                
                final DeepSpace deepSpace = context.getFrameManager().getGalaxyFrame().getGalacticModel()
                        .getDeepSpace(intermediate);
                
                /* add to deep space and check for interdiction, like normal deep space jump */
                
                deepSpace.getSolarModel().addSolarObject(fleet);
                fleet.setLocation(reverseJumpPoint.x, reverseJumpPoint.y);
                
                InterdictionUtil.checkDeepSpaceInterdiction(fleet, deepSpace, arrivalTime, reverseJumpPoint, context);
                // If interdiction destroyed the fleet, the chain stops here.
                if (fleet.isDestroyed())
                    return;
                
                /* proceed with next jump */
                
                intermediate = fleet.calcJumpTowards(target);
                
                // With intermediate recomputed, start plans the next leg from inside the deep
                // space; a null intermediate makes that leg go straight into target.
                start();
            }
        }
    }

    /**
     * Replans from the current position and reschedules; there is no limit on attempts.
     */
    protected void retry() {
        /* try again with same settings */
        start();
    }

    public void dispose() {
        isActive = false;
    }

    public String getDescription() {
        return "transfuse jump to " + target.getName();
    }

    public void lastMotionSegmentsComplete(final long pathRealTime,
            final long actualTime) {
        /* arrival is handled by the scheduled run() */
    }

    /**
     * Saves the target by UID, together with the current intermediate and the arrival time.
     */
    public RecoverableTask getRecoverableTask() {
        return new RecoverableTransfuseJumpToSystemTask(getBehaviourUID(), intermediate,
                target.getUID(),
                arrivalTime,
                chainedTask == null ? null : chainedTask.getRecoverableTask());
    }

    public long getArrivalTime() {
        return arrivalTime;
    }

    @Override
    public void inhabitantTick() {
        /* do nothing */
    }
    
    public double getTargetX() {
        return target.getX();
    }
    
    public double getTargetY() {
        return target.getY();
    }
    
    @Override
    public boolean equals(final Object object) {
        if (object instanceof TransfuseJumpToSystemTask) {
            final TransfuseJumpToSystemTask other = (TransfuseJumpToSystemTask) object;
            // Tasks are equal when their targets are equal, regardless of intermediate or fleet.
            return other.target.equals(target) ? true : false;
        } else
            return false;
    }

    @Override
    public SolarModel getDestination() {
        return target;
    }
}
