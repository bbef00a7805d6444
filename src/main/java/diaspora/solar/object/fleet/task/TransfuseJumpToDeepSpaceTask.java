/*
 * Carries a fleet through a chain of jumps until it reaches a target deep space location. For each
 * hop, start sends the fleet to a jump point on a circle around its current system and schedules
 * run at the arrival time. run checks the predicted position, places the fleet at the matching
 * point in the next deep space and checks interdiction. It then either picks the following hop and
 * calls start again or ends the task. next holds the current hop and changes on each cycle, while
 * target stays fixed.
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
import diaspora.time.TimeUtil;

import java.awt.geom.Point2D;
import java.util.LinkedList;
import java.util.Random;
import java.util.logging.Logger;

public class TransfuseJumpToDeepSpaceTask extends DeepSpaceJumpTask
implements Runnable, TransfuseJumpTask {
    private static final Logger logger = Logger
            .getLogger(TransfuseJumpToDeepSpaceTask.class.getName());
    
    /**
     * Current hop; after each successful jump it is replaced by the fleet's next step towards
     * target.
     */
    private DeepSpaceKey next;
    private final DeepSpaceKey target;
    
    private long arrivalTime;
    
    public TransfuseJumpToDeepSpaceTask(final Fleet fleet,
            final DiasporaContext context,
            final FleetTaskCallback callback,
            final DeepSpaceKey next,
            final DeepSpaceKey target,
            final FleetTask chainedTask) {
        super(fleet, context, callback, chainedTask);
        
        this.next = next;
        this.target = target;
    }
    
    public DeepSpaceKey getNext() {
        return next;
    }
    
    @Override
    public DeepSpaceKey getTarget() {
        return target;
    }
    
    /**
     * Deterministic: the same seed pair always gives the same point, so start and run agree on it.
     * The seed is 31 * source + destination, so order matters: seeds 2 and 5 give 67, while 5 and
     * 2 give 157 and so a different angle. With radius 1000 and an angle of zero the point is
     * (1000, 0). Large seeds wrap around in long arithmetic without error.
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

        // A fleet with no members neither moves nor schedules run, so the task stays in place
        // without ending.
        if (fleet.getNumberOfMembers() == 0) {
            /* no spaceships to jump */
            return;
        }
        
        final long now = context.getClock().getTimeInMillans();
        
        /* move fleet to appropiate location */
        final Point2D.Double jumpPoint = getJumpPoint(
                fleet.getSolarModel().getSystemSeed(),
                next.getSeed(),
                fleet.getSolarModel().getNextLinkMinorAxis());

        final double dy = fleet.getY() - jumpPoint.y;
        final double dx = fleet.getX() - jumpPoint.x;

        final double distance = Math.sqrt(dx * dx + dy * dy);

        // Within one hundredth of Fleet.RANGE the fleet counts as already there, and run is
        // scheduled for the current time.
        if (distance < Fleet.RANGE/100.) {
            /* already in range */
            arrivalTime = now;
            context.getTaskManager().scheduleAbsolute(this, arrivalTime);
        } else {

            LinkedList segments = MotionPlan.getMotionSegmentsTo(
                    fleet.getX(), fleet.getY(),
                    fleet.getAngle(),
                    fleet.getSpeed(), fleet.getAcceleration(),
                    jumpPoint.x, jumpPoint.y,
                    0,
                    now);
            
            // With no path to the jump point the attempt is logged and the task fails.
            if (segments == null) {
                logger.info(fleet + " [" + fleet.getNumberOfMembers() + " members] (" + fleet.getFaction()
                        + "): no motion {transfuse to deep space}");
                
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
     * Restores only the arrival time and the scheduled call; the motion path is not replanned
     * here.
     */
    public void recoverArrivalTime(final long arrivalTime) {
        /* similar to start()*/
        this.arrivalTime = arrivalTime;
        
        context.getTaskManager().scheduleAbsolute(this, arrivalTime);
    }

    public void run() {
        if (!isActive)
            return;
        
        if (fleet.isDestroyed())
            return;
        
        // A fleet that has lost jump capability raises its alert and fails the task instead of
        // retrying.
        if (!fleet.isJumpCapable()) {
            fleet.raiseJumpIncapableAlert();
            fail();
            return;
        }

        final Point2D.Double jumpPoint = getJumpPoint(
                fleet.getSolarModel().getSystemSeed(),
                next.getSeed(),
                fleet.getSolarModel().getNextLinkMinorAxis());

        final NavigationalConfiguration navConfig = new NavigationalConfiguration();
        // Distance is measured from the position predicted for arrivalTime, not from the fleet's
        // current coordinates.
        fleet.getPerfectPredictedNavigationalConfig(arrivalTime, navConfig);

        final double dy = navConfig.getY() - jumpPoint.y;
        final double dx = navConfig.getX() - jumpPoint.x;

        final double distance = Math.sqrt(dx * dx + dy * dy);

        // The jump is refused only when the fleet is farther than Fleet.RANGE and was also drawn
        // less than 500 ms ago by wall clock. For example, at twice RANGE a draw 100 ms ago
        // triggers a retry, but a draw 800 ms ago lets the jump go ahead.
        if (distance > Fleet.RANGE
                && System.currentTimeMillis() - fleet.getLastDrawnMillis() < 500) {
            logger.info(fleet.getName() + "." + hashCode()
                    + ": jump failed (not in range dist= " + distance
                    + ", range=" + Fleet.RANGE + "), arrival="
                    + TimeUtil.timeToString(arrivalTime) + " actualTime="
                    + TimeUtil.timeToString(context.getClock()
                            .getTimeInMillans()));

            retry();
        } else {
            
            // The arrival point uses the seeds in reverse order and the next location's own
            // radius, giving the matching jump point on the far side.
            final Point2D.Double jumpPoint2 = getJumpPoint(
                    next.getSeed(),
                    fleet.getSolarModel().getSystemSeed(),
                    next.getNextLinkMinorAxis());
            
            final DeepSpace deepSpace = context.getFrameManager().getGalaxyFrame().getGalacticModel()
                    .getDeepSpace(next);
            
            /* add to deep space and check for interdiction, like normal deep space jump */
            
            deepSpace.getSolarModel().addSolarObject(fleet);
            fleet.setLocation(jumpPoint2.x, jumpPoint2.y);
            
            InterdictionUtil.checkDeepSpaceInterdiction(fleet, deepSpace, arrivalTime, jumpPoint2, context);
            // Interdiction can destroy the fleet; if it does, no further hop is attempted.
            if (fleet.isDestroyed())
                return;
            
            /* proceed with next jump */
            
            if (next != target) {
                // Each later hop starts from the newly entered deep space and goes back through
                // start, so every hop repeats the plan, schedule and run cycle.
                next = fleet.calcJumpTowards(target);
                
                start();
            } else
                endTask();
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
        return "transfuse jump to deep space";
    }

    public void lastMotionSegmentsComplete(final long pathRealTime,
            final long actualTime) {
        /* arrival is handled by the scheduled run() */
    }

    public RecoverableTask getRecoverableTask() {
        return new RecoverableTransfuseJumpToDeepSpaceTask(getBehaviourUID(), next,
                target,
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
        if (object instanceof TransfuseJumpToDeepSpaceTask) {
            final TransfuseJumpToDeepSpaceTask other = (TransfuseJumpToDeepSpaceTask) object;
            // Tasks are equal when their targets are equal, whatever their current hop or fleet.
            return other.target.equals(target) ? true : false;
        } else
            return false;
    }

    @Override
    public SolarModel getDestination() {
        // Uses peekDeepSpace and returns null when no deep space comes back for target, whereas
        // run uses getDeepSpace.
        final DeepSpace space = context.getFrameManager().getGalaxyFrame().getGalacticModel()
                .peekDeepSpace(target);

        return (space != null) ? space.getSolarModel() : null;
    }
}
