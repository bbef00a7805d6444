/*
 * Moves a fleet one system at a time until it sits in the deep-space volume whose key equals
 * target, visiting each queued waypoint system on the way. calculateNextJump picks the next hop.
 * If an arterial link leads from the current system to the first waypoint, it steers the fleet to
 * the link entrance and schedules jumpArterial. Otherwise it builds a route node in
 * transfuseTarget, steers to a seed-derived jump point and schedules jumpTransfuse. Each runnable
 * fires at arrivalTime, moves the fleet into the next system, checks interdiction and calls
 * calculateNextJump again, so the task loops until it ends or fails.
 */
package diaspora.solar.object.fleet.task;

import diaspora.DiasporaContext;
import diaspora.galactic.object.DeepSpace;
import diaspora.galactic.object.DeepSpaceKey;
import diaspora.galactic.object.Volume;
import diaspora.solar.SolarModel;
import diaspora.solar.object.InterSystemLink;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.interdiction.InterdictionUtil;
import diaspora.solar.object.fleet.motion.MotionPlan;
import diaspora.solar.object.fleet.motion.NavigationalConfiguration;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.logging.Logger;

public class GeneralJumpToDeepSpaceTask extends DeepSpaceJumpTask {
    private static final Logger logger = Logger.getLogger(GeneralJumpToDeepSpaceTask.class.getName());
    /**
     * Absolute clock time at which the pending jump runnable fires; the runnables predict the
     * fleet's position and evaluate link transforms at this time, and getRecoverableTask saves it.
     */
    private long arrivalTime;

    private final DeepSpaceKey target;
    /**
     * Set only for a non-arterial hop, and cleared at the start of each calculateNextJump, so
     * jumpTransfuse reads the node chosen for the current hop.
     */
    private GeneralRouteNode transfuseTarget;
    /**
     * Non-null only while an arterial hop is planned; calculateNextJump tests it after the
     * waypoint step to decide whether the transfuse path is needed.
     */
    private InterSystemLink link;
    /**
     * Ordered systems still to pass through; the head is dropped when the fleet is already in it
     * or has just jumped into it. The caller's list is kept as given, not copied.
     */
    private final LinkedList<SolarModel> waypoints;

    public GeneralJumpToDeepSpaceTask(Fleet fleet,
            DiasporaContext frameContext,
            FleetTaskCallback callback,
            DeepSpaceKey target,
            LinkedList<SolarModel> waypoints,
            FleetTask chainedTask) {
        super(fleet, frameContext, callback, chainedTask);
        this.target = target;
        // A null list becomes an empty one, so the fleet heads straight for target.
        if (waypoints != null) {
            this.waypoints = waypoints;
        }
        else {
            this.waypoints = new LinkedList<SolarModel>();
        }
    }

    public InterSystemLink getLink() {
        return link;
    }

    public LinkedList<SolarModel> getWaypoints() {
        return waypoints;
    }

    public DeepSpaceKey getTarget() {
        return target;
    }

    public void calculateNextJump() {
        // A destroyed or empty fleet plans nothing and schedules nothing, and the task is neither
        // ended nor failed.
        if (fleet.isDestroyed() || fleet.getNumberOfMembers() == 0) {
            return;
        }
        // Here the fleet only raises the alert and planning goes on; the scheduled runnable later
        // fails the task if the fleet still cannot jump.
        if (!fleet.isJumpCapable()) {
            fleet.raiseJumpIncapableAlert();
        }

        // Both are cleared so a link or node from the previous hop cannot steer this one.
        transfuseTarget = null;
        link = null;

        // Arrival test: the task ends once the current system's volume is the deep space with the
        // target key.
        if (fleet.getSolarModel().getVolume() instanceof DeepSpace && ((DeepSpace) fleet.getSolarModel().getVolume()).getKey().equals(target)) {
            endTask();
            return;
        }
        long timeInMillans = context.getClock().getTimeInMillans();
        if (waypoints.size() > 0) {
            SolarModel waypoint = waypoints.getFirst();

            // If the fleet is already in the first waypoint, that waypoint is popped and planning
            // restarts. This repeats until the head differs from the current system or the list is
            // empty.
            if (waypoint == fleet.getSolarModel()) {
                waypoints.removeFirst();
                calculateNextJump();
                return;
            }
            // This local shadows the field. The field is set only when a link exists, so a missing
            // link falls through to the transfuse branch below.
            InterSystemLink link = fleet.getSolarModel().getArterialLink(waypoint);
            if (link != null) {
                this.link = link;

                // The link entrance is the origin of the link's positional transform at the
                // current time.
                AffineTransform transform = this.link.getPositionalTransform(timeInMillans);
                Point2D.Double arterialEntrance = new Point2D.Double(0, 0);
                transform.transform(arterialEntrance, arterialEntrance);

                double dy = fleet.getY() - arterialEntrance.y;
                double dx = fleet.getX() - arterialEntrance.x;
                double dist = Math.sqrt(dx * dx + dy * dy);
                // Within a hundredth of RANGE counts as already at the entrance, so the jump is
                // scheduled for now with no motion plan.
                if (dist < (Fleet.RANGE / 100.0)) {
                    arrivalTime = timeInMillans;
                    context.getTaskManager().scheduleAbsolute(jumpArterial, arrivalTime);
                }
                else {
                    LinkedList motionSegments = MotionPlan.getJumpMotionPlan(
                            fleet.getX(), fleet.getY(),
                            fleet.getAngle(),
                            fleet.getSpeed(), fleet.getAcceleration(),
                            link,
                            timeInMillans);

                    if (motionSegments == null) {
                        logger.info(fleet + " [" + fleet.getNumberOfMembers() + " members] (" + fleet.getFaction() + "): no motion "
                                + "{general deep space/art}");
                        fail();
                        return;
                    }

                    arrivalTime = MotionPlan.getETA(motionSegments, timeInMillans);
                    fleet.setMotionSegments(motionSegments, timeInMillans);
                    context.getTaskManager().scheduleAbsolute(jumpArterial, arrivalTime);
                }
            }
        }

        // This is the field, since the local link is out of scope. It is null when no waypoints
        // remain or no arterial link reaches the first one.
        if (link == null) {
            if (waypoints.size() > 0) {
                SolarModel finalWaypoint = waypoints.getFirst();
                // A null jump step means the waypoint system itself is the node; otherwise the
                // node is the deep space returned as the next step toward it.
                DeepSpaceKey jumpTarget = fleet.calcJumpTowards(finalWaypoint);
                if (jumpTarget == null) {
                    this.transfuseTarget = new SolarModelRouteNode(finalWaypoint);
                }
                else {
                    this.transfuseTarget = new DeepSpaceRouteNode(this.context.getGalacticModel(), jumpTarget);
                }
            }
            else {
                // With no waypoints the hop aims at target. A null step makes target itself the
                // node.
                DeepSpaceKey targetKey = fleet.calcJumpTowards(target);
                if (targetKey == null) {
                    this.transfuseTarget = new DeepSpaceRouteNode(this.context.getGalacticModel(), target);
                }
                else {
                    this.transfuseTarget = new DeepSpaceRouteNode(this.context.getGalacticModel(), targetKey);
                }
            }
            // The same seed pair and radius are used again in jumpTransfuse, so the point steered
            // to here is the point checked there.
            Point2D.Double entryPoint = getJumpPoint(fleet.getSolarModel().getSystemSeed(), this.transfuseTarget.getSeed(),
                    fleet.getSolarModel().getNextLinkMinorAxis());
            double dy = fleet.getY() - entryPoint.y;
            double dx = fleet.getX() - entryPoint.x;
            double dist = Math.sqrt(dx * dx + dy * dy);
            if (dist < (Fleet.RANGE / 100.0)) {
                arrivalTime = timeInMillans;
                context.getTaskManager().scheduleAbsolute(jumpTransfuse, arrivalTime);
            }
            else {
                LinkedList motionSegments = MotionPlan.getMotionSegmentsTo(fleet.getX(), fleet.getY(), fleet.getAngle(),
                        fleet.getSpeed(), fleet.getAcceleration(),
                        entryPoint.x, entryPoint.y, 0,
                        timeInMillans);

                if (motionSegments == null) {
                    logger.info(fleet + " [" + fleet.getNumberOfMembers() + " members] (" + fleet.getFaction() + "): no motion "
                            + "{general deep space/trans}");
                    fail();
                    return;
                }

                arrivalTime = MotionPlan.getETA(motionSegments, timeInMillans);
                fleet.setMotionSegments(motionSegments, timeInMillans);
                context.getTaskManager().scheduleAbsolute(jumpTransfuse, arrivalTime);
            }
        }
    }

    @Override
    public void start() {
        calculateNextJump();
    }
    
    private final Runnable jumpTransfuse = new Runnable() {
        public void run() {
            // dispose clears isActive, so a runnable already scheduled returns without effect.
            if (!isActive) {
                return;
            }
            if (fleet.isDestroyed()) {
                return;
            }

            if (!fleet.isJumpCapable()) {
                fleet.raiseJumpIncapableAlert();
                fail();
                return;
            }

            int radius = fleet.getSolarModel().getNextLinkMinorAxis();
            Point2D.Double entryPointLocal = getJumpPoint(fleet.getSolarModel().getSystemSeed(), transfuseTarget.getSeed(), radius);
            // Swapping the seed order gives a different angle, on a circle sized by the
            // destination's minor axis, and this point becomes the fleet's arrival position there.
            Point2D.Double entryPointTransfuse = getJumpPoint(transfuseTarget.getSeed(), fleet.getSolarModel().getSystemSeed(),
                    transfuseTarget.getNextLinkMinorAxis());

            NavigationalConfiguration navConfig = new NavigationalConfiguration();
            // Range is judged from where the fleet is predicted to be at arrivalTime, not from its
            // current stored position.
            fleet.getPerfectPredictedNavigationalConfig(arrivalTime, navConfig);

            double dy = navConfig.getY() - entryPointLocal.y;
            double dx = navConfig.getX() - entryPointLocal.x;
            double dist = Math.sqrt(dx * dx + dy * dy);

            // Being out of range triggers a replan only if the fleet was drawn within the last 500
            // wall-clock milliseconds. For example, at a distance above RANGE with the last draw
            // 2000 ms ago, the jump proceeds anyway.
            if (dist > Fleet.RANGE) {
                if (System.currentTimeMillis() - fleet.getLastDrawnMillis() < 500) {
                    logger.info(fleet.getName() + "." + hashCode() + ": jump failed (not in range dist= " + dist + ", range=" + Fleet.RANGE + ")");
                    retry();
                    return;
                }
            }

            SolarModel destSystem = transfuseTarget.getSolarModel();
            // The fleet joins the destination system first, and its coordinates are then set in
            // that system's frame.
            destSystem.addSolarObject(fleet);
            fleet.setLocation(entryPointTransfuse.x, entryPointTransfuse.y);

            Volume destVolume = destSystem.getVolume();
            // Interdiction is checked only when the destination is a deep-space volume.
            if (destVolume instanceof DeepSpace) {
                InterdictionUtil.checkDeepSpaceInterdiction(fleet,
                        (DeepSpace) destVolume,
                        arrivalTime,
                        entryPointTransfuse,
                        context);
            }

            // Plans the following hop from the new system, or ends the task if this was the
            // target.
            calculateNextJump();
        }

        public String toString() {
            return "GeneralJumpToDeepSpaceTask.jumpTransfuse";
        }
    };

    private final Runnable jumpArterial = new Runnable() {
        public void run() {
            if (!isActive) {
                return;
            }
            if (fleet.isDestroyed()) {
                return;
            }

            if (!fleet.isJumpCapable()) {
                fleet.raiseJumpIncapableAlert();
                fail();
                return;
            }

            // The entrance is evaluated at arrivalTime, so the link's position matches the time
            // the fleet was steered to meet it.
            AffineTransform transform = link.getPositionalTransform(arrivalTime);
            Point2D.Double arterialEntrance = new Point2D.Double(0, 0);
            transform.transform(arterialEntrance, arterialEntrance);

            NavigationalConfiguration navConfig = new NavigationalConfiguration();
            fleet.getPerfectPredictedNavigationalConfig(arrivalTime, navConfig);

            double dy = navConfig.getY() - arterialEntrance.y;
            double dx = navConfig.getX() - arterialEntrance.x;
            double dist = Math.sqrt(dx * dx + dy * dy);

            if (dist > Fleet.RANGE) {
                if (System.currentTimeMillis() - fleet.getLastDrawnMillis() < 500) {
                    logger.info(fleet.getName() + "." + hashCode() + ": jump failed (not in range dist= " + dist + ", range=" + Fleet.RANGE + ")");
                    retry();
                    return;
                }
            }

            // The fleet exits at the origin of the far end's transform at the same instant.
            AffineTransform foreignTransform = link.getForeignLink().getPositionalTransform(arrivalTime);
            Point2D.Double foreignArterialTransform = new Point2D.Double(0, 0);
            foreignTransform.transform(foreignArterialTransform, foreignArterialTransform);

            link.getForeignSystem().addSolarObject(fleet);
            fleet.setLocation(foreignArterialTransform.x, foreignArterialTransform.y);

            // Pops the waypoint just entered. calculateNextJump scheduled this runnable only when
            // the list was non-empty.
            waypoints.removeFirst();

            InterdictionUtil.checkArterialInterdiction(fleet, arrivalTime, context);

            calculateNextJump();
        }

        public String toString() {
            return "GeneralJumpToDeepSpaceTask.jumpArterial";
        }
    };

    // Point on a circle of the given radius, at an angle fixed by the pair of system seeds
    private final Point2D.Double getJumpPoint(long fromSolarSystem, long toSolarSystem, int radius) {
        // The seeded generator makes the angle depend only on the ordered pair of seeds. For seeds
        // 1 and 2 the seed is 1*31+2 = 33, while 2 and 1 give 63, so the exit and entry points of
        // a hop differ but repeat on every call.
        Random r = new Random(fromSolarSystem * 31L + toSolarSystem);
        double angle = r.nextDouble() * Math.PI * 2;

        double x = radius * Math.cos(angle);
        double y = radius * Math.sin(angle);

        return new Point2D.Double(x, y);
    }

    /**
     * Replans the whole hop from the fleet's current position rather than rescheduling the same
     * jump.
     */
    protected void retry() {
        start();
    }

    /**
     * Only the flag is cleared; runnables already scheduled stay queued and return early.
     */
    public void dispose() {
        isActive = false;
    }

    public String getDescription() {
        return "general jump to deep space";
    }

    public void lastMotionSegmentsComplete(long startTime, long endTime) {
    }

    /**
     * Waypoints are saved by UID and the chained task is saved recursively, so the task can be
     * rebuilt along with its chain.
     */
    public RecoverableTask getRecoverableTask() {
        List<String> waypointIds = new LinkedList<String>();
        for (SolarModel i : waypoints) {
            waypointIds.add(i.getUID());
        }
        return new RecoverableGeneralJumpToDeepSpaceTask(this.getBehaviourUID(), target, waypointIds, arrivalTime, (chainedTask == null ? null
                : chainedTask.getRecoverableTask()));
    }

    public String getLinkUID() {
        return link.getUID();
    }

    public long getArrivalTime() {
        return arrivalTime;
    }

    public void inhabitantTick() {
    }

    /**
     * Null when the galactic model has no deep space loaded for the target key.
     */
    public SolarModel getDestination() {
        DeepSpace deepSpace = context.getFrameManager().getGalaxyFrame().getGalacticModel().peekDeepSpace(target);
        if (deepSpace != null) {
            return deepSpace.getSolarModel();
        }
        return null;
    }
}
