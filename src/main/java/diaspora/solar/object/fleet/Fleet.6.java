package diaspora.solar.object.fleet;
import diaspora.faction.Faction;
import diaspora.faction.FactionController;
import diaspora.freight.FreightStoreMarketListener;
import diaspora.galactic.object.DeepSpace;
import diaspora.galactic.object.DeepSpaceKey;
import diaspora.galactic.object.GalacticObject;
import diaspora.solar.PlayerRouteConstraint;
import diaspora.solar.RouteConstraint;
import diaspora.solar.SolarModel;
import diaspora.solar.object.InterSystemLink;
import diaspora.solar.object.Orbitable;
import diaspora.solar.object.OrbitableStar;
import diaspora.solar.object.SolarObject;
import diaspora.solar.object.SolarScale;
import diaspora.solar.object.fleet.member.FleetMemberListener;
import diaspora.solar.object.fleet.motion.MotionPlan;
import diaspora.solar.object.fleet.motion.MotionSegment;
import diaspora.solar.object.fleet.motion.NavigationalConfiguration;
import diaspora.solar.object.fleet.motion.TerminalMotionSegment;
import diaspora.solar.object.fleet.task.ArterialJumpTask;
import diaspora.solar.object.fleet.task.FleetTask;
import diaspora.solar.object.fleet.task.FleetTaskCallback;
import diaspora.solar.object.fleet.task.GeneralJumpToDeepSpaceTask;
import diaspora.solar.object.fleet.task.GeneralJumpToSystemTask;
import diaspora.solar.object.fleet.task.JumpTask;
import diaspora.solar.object.fleet.task.MoveToTask;
import diaspora.solar.object.fleet.task.PendingGeneralJumpToDeepSpaceTask;
import diaspora.solar.object.fleet.task.PendingGeneralJumpToSystemTask;
import diaspora.solar.object.fleet.task.RelativeOrbitTask;
import diaspora.solar.object.fleet.task.StarOrbitTask;
import diaspora.solar.object.fleet.task.StopTask;
import diaspora.solar.object.fleet.task.TransfuseJumpToDeepSpaceTask;
import diaspora.solar.object.fleet.task.TransfuseJumpToSystemTask;
import java.awt.geom.Point2D;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A class representing a fleet of spacecraft.
 */
public class Fleet extends SolarObject implements FleetMemberListener, GalacticObject, FreightStoreMarketListener
{
    private static final Logger logger = Logger.getLogger(Fleet.class.getName());

    protected Faction faction;

    protected double speed;

    /**
     * motionSegments and orbitingConfiguration are kept mutually exclusive. Setting a non-null
     * value of one through its setter, under the fleet lock, clears the other.
     */
    protected volatile LinkedList<MotionSegment> motionSegments = null;

    protected volatile FleetTask task = null;

    // This is the most recent task
    protected volatile FleetTask lastTask = null;

    protected volatile OrbitingConfiguration orbitingConfiguration;

    protected Point2D.Double interceptPoint = null;

    /**
     * These are velocity components per millan. getEstimatedPredictedNavigationalConfig multiplies
     * them by the millans elapsed since positionTimeInMillans.
     */
    protected double vx, vy;

    protected long positionTimeInMillans;

    private final FleetCapabilities fleetCapabilities = new FleetCapabilities();

    /**
     * This is the default constraint for general and arterial jumps started without one.
     * calculateBestJump prefers the faction controller's constraint whenever there is a
     * controller.
     */
    private PlayerRouteConstraint routeConstraint;

    public DeepSpaceKey calcJumpTowards(final DeepSpaceKey destination)
    {
        return calcJumpTowards(solarModel, destination);
    }

    /**
     * This returns the destination itself when it is within jump range, and otherwise an
     * intermediate deep-space key on the bearing toward it.
     */
    public DeepSpaceKey calcJumpTowards(final SolarModel startModel,
                                        final DeepSpaceKey destination)
    {
        final double d = startModel.getStraightLineDistance(new Point2D.Double(destination.getX(), destination.getY()));

        // The 0.01 margin lets a destination lying exactly at, or a rounding error beyond, the
        // range be reached in one jump instead of producing an intermediate key.
        if (d <= fleetCapabilities.jumpDriveRange + 0.01)
        {
            return destination;
        }
        else
        {
            final double bearing =
                    MotionPlan.getBearing(destination.getX() - startModel.getX(),
                                          destination.getY() - startModel.getY());
            // The offset length is jumpDriveRange times 20000 along the bearing. With a range of
            // 2, the intermediate key lies 40000 units from the start.
            final double x =
                    startModel.getX()
                            + fleetCapabilities.jumpDriveRange * 20000 * Math.cos(bearing);
            final double y =
                    startModel.getY()
                            + fleetCapabilities.jumpDriveRange * 20000 * Math.sin(bearing);

            return new DeepSpaceKey(x, y);
        }
    }

    /**
     * This does the same computation as the SolarModel overload, measured from a deep-space key
     * instead of a solar model.
     */
    public DeepSpaceKey calcJumpTowards(final DeepSpaceKey startKey,
                                        final DeepSpaceKey destination)
    {
        final double d =
                startKey.getStraightLineDistance(new Point2D.Double(destination.getX(), destination.getY()));

        if (d <= fleetCapabilities.jumpDriveRange + 0.01)
        {
            return destination;
        }
        else
        {
            final double bearing =
                    MotionPlan.getBearing(destination.getX() - startKey.getX(),
                                          destination.getY() - startKey.getY());
            final double x =
                    startKey.getX()
                            + fleetCapabilities.jumpDriveRange * 20000 * Math.cos(bearing);
            final double y =
                    startKey.getY()
                            + fleetCapabilities.jumpDriveRange * 20000 * Math.sin(bearing);

            return new DeepSpaceKey(x, y);
        }
    }

    public void transfuseJump(final SolarModel destination)
    {
        final FleetTask task = calculateTransfuseJump(destination, null,
                                                      MANUAL_TASK_CALLBACK);
        // The task is replaced only when a jump could be calculated. On null the current task
        // stays.
        if (task != null)
        {
            setTask(task);
        }
    }

    public void transfuseJump(final SolarModel destination,
                              final FleetTask ftask)
    {
        final FleetTask task = calculateTransfuseJump(destination, ftask,
                                                      MANUAL_TASK_CALLBACK);
        if (task != null)
        {
            setTask(task);
        }
    }

    private JumpTask getTransfuseJumpTask(final SolarModel from,
                                          final SolarModel destination,
                                          final RouteConstraint routeConstraint,
                                          final FleetTask followOnTask)
    {
        return calculateTransfuseJump(from, destination, followOnTask,
                                      MANUAL_TASK_CALLBACK);
    }

    private JumpTask getTransfuseJumpTask(final DeepSpaceKey from,
                                          final SolarModel destination,
                                          final RouteConstraint routeConstraint,
                                          final FleetTask followOnTask)
    {
        return calculateTransfuseJump(from, destination, followOnTask,
                                      MANUAL_TASK_CALLBACK);
    }


    public void transfuseJump(final SolarModel destination,
                              final FleetTaskCallback callback)
    {
        final FleetTask task = calculateTransfuseJump(destination, null,
                                                      callback);
        if (task != null)
        {
            setTask(task);
        }
    }

    /**
     * This returns null when the fleet has no jump drive range, without raising the jump-incapable
     * alert.
     */
    public FleetTask calculateBestJump(final SolarModel destination,
                                       final FleetTask followOnTask,
                                       final FleetTaskCallback callback)
    {
        if (fleetCapabilities.jumpDriveRange <= 0)
        {
            return null;
        }

        RouteConstraint routeConstraint = this.routeConstraint;
        final FactionController factionController =
                faction.getFactionController();
        // faction must be non-null here. The controller's constraint replaces the fleet's own
        // whenever a controller exists.
        if (factionController != null)
        {
            routeConstraint = factionController.getRouteConstraint(this);
        }

        return calculateGeneralJump(destination, followOnTask, callback,
                                    routeConstraint);
    }

    public FleetTask calculateTransfuseJump(final SolarModel destination,
                                            final FleetTask followOnTask,
                                            final FleetTaskCallback callback)
    {
        return calculateTransfuseJump(solarModel, destination, followOnTask,
                                      callback);
    }

    /**
     * Destruction is checked before capability. A destroyed fleet yields null silently, while a
     * living fleet that cannot jump also raises the alert.
     */
    public JumpTask calculateTransfuseJump(final SolarModel currentModel,
                                           final SolarModel nextModel,
                                           final FleetTask followOnTask,
                                           final FleetTaskCallback callback)
    {
        if (isDestroyed())
        {
            return null;
        }

        if (!isJumpCapable())
        {
            raiseJumpIncapableAlert();
            return null;
        }

        // Deep-space targets carry both the first hop from calcJumpTowards and the final key;
        // system targets get the SolarModel instead.
        if (nextModel.getVolume() instanceof DeepSpace)
        {
            final DeepSpaceKey deepSpaceKey =
                    ((DeepSpace) nextModel.getVolume()).getKey();
            return new TransfuseJumpToDeepSpaceTask(
                this,
                context,
                callback,
                calcJumpTowards(currentModel, deepSpaceKey),
                deepSpaceKey,
                followOnTask);
        }

        return new TransfuseJumpToSystemTask(
            this,
            context,
            callback,
            calcJumpTowards(currentModel, nextModel),
            nextModel,
            followOnTask);
    }



    public JumpTask calculateTransfuseJump(final DeepSpaceKey currentDeepSpaceKey,
                                           final SolarModel nextModel,
                                           final FleetTask followOnTask,
                                           final FleetTaskCallback callback)
    {
        if (isDestroyed())
        {
            return null;
        }

        if (!isJumpCapable())
        {
            raiseJumpIncapableAlert();
            return null;
        }

        if (nextModel.getVolume() instanceof DeepSpace)
        {
            final DeepSpaceKey deepSpaceKey =
                    ((DeepSpace) nextModel.getVolume()).getKey();
            return new TransfuseJumpToDeepSpaceTask(
                this,
                context,
                callback,
                calcJumpTowards(currentDeepSpaceKey, deepSpaceKey),
                deepSpaceKey,
                followOnTask);
        }

        return new TransfuseJumpToSystemTask(
            this,
            context,
            callback,
            calcJumpTowards(currentDeepSpaceKey, nextModel),
            nextModel,
            followOnTask);
    }

    public void transfuseJump(final Point2D.Double coords)
    {
        transfuseJump(coords, null);
    }

    public void transfuseJump(final Point2D.Double coords,
                              final FleetTask ftask)
    {
        final JumpTask task = getTransfuseJumpTask(solarModel, coords, ftask);
        if (task != null)
        {
            setTask(task);
        }
    }

    /**
     * Only the jump drive range is checked here, not destruction or jump capability.
     */
    private JumpTask getTransfuseJumpTask(final SolarModel startSolarModel,
                                          final Point2D.Double coords,
                                          final FleetTask followOnTask)
    {
        if (fleetCapabilities.jumpDriveRange <= 0)
        {
            return null;
        }

        final DeepSpaceKey dsk = new DeepSpaceKey(coords.x, coords.y);
        return new TransfuseJumpToDeepSpaceTask(
            this,
            context,
            MANUAL_TASK_CALLBACK,
            calcJumpTowards(startSolarModel, dsk),
            dsk,
            followOnTask);
    }


    public void generalJump(final Point2D.Double coords)
    {
        generalJump(coords, null);
    }

    public void generalJump(final Point2D.Double coords,
                            final FleetTask followOnTask)
    {
        final JumpTask task =
                getGeneralJumpTask(solarModel, coords, routeConstraint, followOnTask);
        if (task != null)
        {
            setTask(task);
        }
    }

    private JumpTask getGeneralJumpTask(final SolarModel startSolarModel,
                                        final Point2D.Double coords,
                                        final RouteConstraint routeConstraint,
                                        final FleetTask followOnTask)
    {
        if (fleetCapabilities.jumpDriveRange <= 0)
        {
            return null;
        }

        final DeepSpaceKey dsk = new DeepSpaceKey(coords.x, coords.y);
        // The route comes from getGeneralRouteTo, limited by getJumpRange() and the constraint.
        // The task receives it together with the final key.
        final LinkedList waypoints =
                startSolarModel.getGeneralRouteTo(dsk, getJumpRange(),
                                                  routeConstraint);
        return new GeneralJumpToDeepSpaceTask(this, context, MANUAL_TASK_CALLBACK, dsk, waypoints, followOnTask);

    }

    public void generalJump(final SolarModel destination)
    {
        generalJump(destination, null, MANUAL_TASK_CALLBACK, routeConstraint);
    }

    public void generalJump(final SolarModel destination,
                            final FleetTask followOnTask)
    {
        generalJump(destination, followOnTask, MANUAL_TASK_CALLBACK, routeConstraint);
    }

    public void generalJump(final SolarModel destination,
                            final FleetTaskCallback callback,
                            final RouteConstraint routeConstraint)
    {
       generalJump(destination, null, callback, routeConstraint);
    }

    public void generalJump(final SolarModel destination,
                            final FleetTask followOnTask,
                            final FleetTaskCallback callback,
                            final RouteConstraint routeConstraint)
    {
        final FleetTask task =
                calculateGeneralJump(destination, followOnTask, callback,
                                     routeConstraint);
        if (task != null)
        {
            setTask(task);
        }
    }

    public FleetTask calculateGeneralJump(final SolarModel destination,
                                          final FleetTask followOnTask,
                                          final FleetTaskCallback callback)
    {
        return calculateGeneralJump(destination, followOnTask, callback,
                                    routeConstraint);
    }

    public FleetTask calculateGeneralJump(final SolarModel destination,
                                          final FleetTask followOnTask,
                                          final FleetTaskCallback callback,
                                          final RouteConstraint routeConstraint)
    {
        return calculateGeneralJump(solarModel, destination, followOnTask,
                                    callback, routeConstraint);
    }

    /**
     * The start key is resolved to its deep-space model with peekDeepSpaceSolarModel before
     * routing.
     */
    public JumpTask calculateGeneralJump(final DeepSpaceKey deepSpaceKey,
                                         final SolarModel destination,
                                         final FleetTask followOnTask,
                                         final FleetTaskCallback callback,
                                         final RouteConstraint routeConstraint)
    {
        return calculateGeneralJump(
            context.getGalacticModel().peekDeepSpaceSolarModel(deepSpaceKey),
            destination, followOnTask, callback, routeConstraint);
    }

    public JumpTask calculateGeneralJump(final SolarModel startSolarModel,
                                         final DeepSpaceKey deepSpaceKey,
                                         final FleetTask followOnTask,
                                         final FleetTaskCallback callback,
                                         final RouteConstraint routeConstraint)
    {
        return calculateGeneralJump(startSolarModel,
                                    context.getGalacticModel().peekDeepSpaceSolarModel(deepSpaceKey),
                                    followOnTask, callback, routeConstraint);
    }

    /**
     * The route is computed here, before the task exists. asyncCalculateGeneralJump instead builds
     * a pending task without a route.
     */
    public JumpTask calculateGeneralJump(final SolarModel currentModel,
                                         final SolarModel nextModel,
                                         final FleetTask followOnTask,
                                         final FleetTaskCallback callback,
                                         final RouteConstraint routeConstraint)
    {
        if (isDestroyed())
        {
            return null;
        }

        if (!isJumpCapable())
        {
            raiseJumpIncapableAlert();
            return null;
        }

        final LinkedList<SolarModel> waypoints =
                currentModel.getGeneralRouteTo(nextModel,
                                               getJumpRange(), routeConstraint);

        if (nextModel.getVolume() instanceof DeepSpace)
        {
            final DeepSpaceKey deepSpaceKey =
                    ((DeepSpace) nextModel.getVolume()).getKey();
            return new GeneralJumpToDeepSpaceTask(
                this,
                context,
                callback,
                deepSpaceKey,
                waypoints,
                followOnTask);
        }

        return new GeneralJumpToSystemTask(
            this,
            context,
            callback,
            nextModel,
            waypoints,
            followOnTask);
    }

    public void asyncGeneralJump(final SolarModel destination,
                                 final FleetTaskCallback callback,
                                 final RouteConstraint routeConstraint)
    {
        asyncGeneralJump(destination, null, callback, routeConstraint);
    }

    public void asyncGeneralJump(final SolarModel destination,
                                 final FleetTask followOnTask,
                                 final FleetTaskCallback callback,
                                 final RouteConstraint routeConstraint)
    {
        final FleetTask task =
                asyncCalculateGeneralJump(destination, followOnTask, callback,
                                          routeConstraint);
        if (task != null)
        {
            setTask(task);
        }
    }

    public FleetTask asyncCalculateGeneralJump(final SolarModel destination,
                                               final FleetTask followOnTask,
                                               final FleetTaskCallback callback,
                                               final RouteConstraint routeConstraint)
    {
        return asyncCalculateGeneralJump(solarModel, destination, followOnTask,
                                         callback, routeConstraint);
    }

    /**
     * No waypoints are computed here. The pending task receives only the callback, the destination
     * and the follow-on task.
     */
    public JumpTask asyncCalculateGeneralJump(final SolarModel currentModel,
                                              final SolarModel nextModel,
                                              final FleetTask followOnTask,
                                              final FleetTaskCallback callback,
                                              final RouteConstraint routeConstraint)
    {
        if (isDestroyed())
        {
            return null;
        }

        if (!isJumpCapable())
        {
            raiseJumpIncapableAlert();
            return null;
        }

        if (nextModel.getVolume() instanceof DeepSpace)
        {
            final DeepSpaceKey deepSpaceKey =
                    ((DeepSpace) nextModel.getVolume()).getKey();
            return new PendingGeneralJumpToDeepSpaceTask(
                this,
                context,
                callback,
                deepSpaceKey,
                followOnTask);
        }

        return new PendingGeneralJumpToSystemTask(
            this,
            context,
            callback,
            nextModel,
            followOnTask);
    }

    public void arterialJump(final SolarModel destination)
    {
        arterialJump(destination, routeConstraint, null);
    }

    public void arterialJump(final SolarModel destination,
                             final RouteConstraint routeConstraint)
    {
        arterialJump(destination, routeConstraint, null);
    }

    public void arterialJump(final SolarModel destination,
                             final FleetTask ftask)
    {
        arterialJump(destination, routeConstraint, ftask);
    }

    private JumpTask getGeneralJumpTask(final SolarModel startSolarModel,
                                        final SolarModel destination,
                                        final RouteConstraint routeConstraint,
                                        final FleetTask ftask)
    {
        return calculateGeneralJump(startSolarModel, destination, ftask,
                                    MANUAL_TASK_CALLBACK, routeConstraint);
    }

    private JumpTask getGeneralJumpTask(final DeepSpaceKey from,
                                        final SolarModel destination,
                                        final RouteConstraint routeConstraint,
                                        final FleetTask ftask)
    {
        return calculateGeneralJump(from, destination, ftask,
                                    MANUAL_TASK_CALLBACK, routeConstraint);
    }

    /**
     * This returns null when the fleet is destroyed or cannot jump, when no arterial route exists,
     * when the route does not start at startSolarModel, or when there is no arterial link to the
     * first hop.
     */
    private ArterialJumpTask getArterialJumpTask(final SolarModel startSolarModel,
                                                 final SolarModel destination,
                                                 final RouteConstraint routeConstraint,
                                                 final FleetTask ftask)
    {
        if (isDestroyed())
        {
            return null;
        }

        if (!isJumpCapable())
        {
            raiseJumpIncapableAlert();
            return null;
        }

        final LinkedList<SolarModel> waypoints =
                startSolarModel.getArterialRouteTo(destination,
                                               routeConstraint);
        // A missing arterial route yields null, so the fleet keeps its current task.
        if (waypoints == null)
        {
            return null;
        }

        // This should not happen
        final SolarModel startingPoint = waypoints.removeFirst();
        // The route must begin with the start model itself. The comparison is by identity, not
        // equals.
        if (startingPoint != startSolarModel)
        {
            return null;
        }

        // The route list is consumed here. After both removals it holds only the hops beyond the
        // first link, and the task receives that remainder. A route with fewer than two entries
        // makes removeFirst throw NoSuchElementException.
        final SolarModel finishingPoint = waypoints.removeFirst();
        final InterSystemLink jl = startingPoint.getArterialLink(finishingPoint);
        if (jl != null)
        {
            return new ArterialJumpTask(this, context, MANUAL_TASK_CALLBACK, jl, waypoints, ftask);
        }

        return null;
    }

    public void arterialJump(final SolarModel destination,
                             final RouteConstraint routeConstraint,
                             final FleetTask followOnTask)
    {
        final ArterialJumpTask task = getArterialJumpTask(solarModel,
                destination, routeConstraint, followOnTask);
        if (task != null)
        {
            setTask(task);
        }
    }

    /**
     * This consumes the caller's waypoints list: its first two entries are removed, and it must
     * start with the fleet's current solarModel (compared by identity).
     */
    public FleetTask calculateArterialJump(final SolarModel destination,
                                           final LinkedList<SolarModel> waypoints,
                                           final FleetTask followOnTask,
                                           final FleetTaskCallback callback)
    {
        if (isDestroyed())
        {
            return null;
        }

        if (!isJumpCapable())
        {
            raiseJumpIncapableAlert();
            return null;
        }


        // This should not happen
        final SolarModel startingPoint = waypoints.removeFirst();
        if (startingPoint != solarModel)
        {
            return null;
        }

        final SolarModel finishingPoint = waypoints.removeFirst();
        final InterSystemLink jl = solarModel.getArterialLink(finishingPoint);
        if (jl != null)
        {
            return new ArterialJumpTask(this, context, callback, jl, waypoints, followOnTask);
        }

        return null;
    }

    /**
     * This wraps only once, so it maps inputs in [-2π, 4π) into [0, 2π). For example, -π/2 gives
     * 3π/2 and 7 gives about 0.717, but -7 stays negative at about -0.717.
     */
    public static final double normalizeAngle(double angle)
    {
        if (angle < 0)
        {
            return angle + 2 * Math.PI;
        }
        else if (angle >= 2 * Math.PI)
        {
            return angle - 2 * Math.PI;
        }
        else
        {
            return angle;
        }
    }

    /**
     * This returns null when the fleet is in no solar model or that model has no primary
     * orbitable.
     */
    public FleetTask getIdleTask(final FleetTaskCallback callback)
    {
        if (solarModel != null)
        {
            final Orbitable primaryOrbitable = solarModel.getPrimaryOrbitable();
            if (primaryOrbitable != null)
            {
                // A star gets a StarOrbitTask; any other primary orbitable gets a
                // RelativeOrbitTask.
                if (primaryOrbitable instanceof OrbitableStar)
                {
                    return new StarOrbitTask(this, context, callback,
                                             (OrbitableStar) primaryOrbitable, null);
                }
                else
                {
                    return new RelativeOrbitTask(this, context, callback, primaryOrbitable, null);
                }
            }
        }

        return null;
    }

    public void stop()
    {
        // A fleet that is already orbiting only drops its task; otherwise a StopTask is set.
        if (orbitingConfiguration == null)
        {
            setTask(new StopTask(this, context, MANUAL_TASK_CALLBACK));
        }
        else
        {
            setTask(null);
        }
    }

    public void moveTo(final double targetX, final double targetY,
                       final double maxSpeed)
    {
        setTask(new MoveToTask(this, context, MANUAL_TASK_CALLBACK, targetX, targetY, maxSpeed));
    }

    public void intercept(final double px, final double py, final double pvx,
                          final double pvy, final long initialTimeInMillans)
    {
        // Replacing the motion segments clears any orbit and calls leavePlanet through
        // setMotionSegments.
        setMotionSegments(MotionPlan.getInterceptMotionSegments(x, y, angle,
                speed, fleetCapabilities.acceleration, px, py, pvx, pvy, initialTimeInMillans),
                          initialTimeInMillans);
        // This records the target position given, not the meeting point of the computed segments.
        interceptPoint = new Point2D.Double(px, py);
    }

    protected static final double m2Px(final double x)
    {
        return SolarScale.metresToPixels(x);
    }

    protected static final double px2M(final double x)
    {
        return SolarScale.pixelsToMetres(x);
    }

    /**
     * This is a cheap estimate. Speed and bearing are always the current values, and position is
     * extrapolated linearly: x = 100, vx = 0.5 and 20 millans ahead give x = 110.
     */
    public void getEstimatedPredictedNavigationalConfig(final long millansInFuture,
                                                        final NavigationalConfiguration ncfg)
    {
        final ReentrantLock lock = getLock();

        lock.lock();
        try
        {
            ncfg.setNullified(false);
            ncfg.setSpeed(speed);
            ncfg.setBearing(angle);

            final long elapsedTime = millansInFuture - positionTimeInMillans;

            // A time before positionTimeInMillans is logged with a stack trace and answered with
            // the current position, not extrapolated backwards.
            if (elapsedTime < 0)
            {
                logger.log(Level.WARNING,
                        "Trying to obtain historical navigational configuration", new Exception());
                ncfg.setX(x);
                ncfg.setY(y);
            }
            else if (elapsedTime == 0)
            {
                ncfg.setX(x);
                ncfg.setY(y);
            }
            else
            {
                // Linear extrapolation from the last known position and velocity
                ncfg.setX(x + vx * elapsedTime);
                ncfg.setY(y + vy * elapsedTime);
            }
        }
        finally
        {
            lock.unlock();
        }
    }

    public void getSpawnedFleetNavigationalConfiguration(final long millansInFuture,
                                                  final NavigationalConfiguration ncfg)
    {
        // The nested lock taken by getPerfectPredictedNavigationalConfig succeeds because
        // ReentrantLock lets the holding thread acquire it again.
        final ReentrantLock lock = getLock();

        lock.lock();
        try
        {
            getPerfectPredictedNavigationalConfig(millansInFuture, ncfg);
        }
        finally
        {
            lock.unlock();
        }
    }

    /**
     * Motion segments take precedence over the orbit. If neither yields a configuration, the
     * current position, speed and bearing are used.
     */
    public void getPerfectPredictedNavigationalConfig(final long millansInFuture,
                                                      final NavigationalConfiguration ncfg)
    {
        final ReentrantLock lock = getLock();

        lock.lock();
        try
        {
            // Nullified marks that no segment or orbit has written the configuration yet.
            ncfg.setNullified(true);
            final OrbitingConfiguration orb = orbitingConfiguration;
            if (motionSegments != null)
            {
                for (final MotionSegment ms : motionSegments)
                {
                    // Terminal segments never contribute a position or end state.
                    if (ms instanceof TerminalMotionSegment)
                    {
                        // Ignore
                    }
                    else if (millansInFuture > ms.getEndTimeInMillans())
                    {
                        // A segment that has already finished overwrites ncfg with its end state,
                        // and the loop goes on. So a time past the whole plan leaves the end state
                        // of the last finished segment.
                        ms.getEndNavigationalConfiguration(ncfg);
                    }
                    else if (millansInFuture > ms.getStartTimeInMillans())
                    {
                        // Both comparisons are strict. A time equal to a segment's start is not
                        // handled by that segment, and a time before the first segment's start
                        // leaves ncfg nullified, so the fallback below applies.
                        ms.getNavigationalConfiguration(millansInFuture, ncfg);
                        break;
                    }
                }
            }
            else if (orb != null)
            {
                orb.getNavigationalConfiguration(millansInFuture, ncfg);
            }

            // This should not really happen
            if (ncfg.isNullified())
            {
                ncfg.setNullified(false);
                ncfg.setX(x);
                ncfg.setY(y);
                ncfg.setSpeed(speed);
                ncfg.setBearing(angle);
            }
        }
        finally
        {
            lock.unlock();
        }
    }

    public void setMotionSegments(final LinkedList<MotionSegment> segs,
                                  final long initialTimeInMillans)
    {
        final ReentrantLock lock = getLock();

        lock.lock();
        try
        {
            // A non-null plan ends any orbit and leaves the planet. Clearing the plan sets speed
            // to 0 but leaves any orbit as it is.
            if (segs != null)
            {
                orbitingConfiguration = null;
                leavePlanet();
            }
            else
            {
                speed = 0;
            }

            motionSegments = segs;
        }
        finally
        {
            lock.unlock();
        }
    }

    /**
     * This returns the live list, without locking or copying.
     */
    public List<MotionSegment> getMotionSegments()
    {
        return motionSegments;
    }

    public void setOrbitingConfiguration(final OrbitingConfiguration orb)
    {
        final ReentrantLock lock = getLock();

        lock.lock();
        try
        {
            // Only a non-null orbit clears motion segments; passing null keeps an existing plan.
            if (orb != null)
            {
                motionSegments = null;
                leavePlanet();
            }

            orbitingConfiguration = orb;
        }
        finally
        {
            lock.unlock();
        }
    }

    public FleetTask getTask()
    {
        final ReentrantLock lock = getLock();
        lock.lock();
        try
        {
            return task;
        }
        finally
        {
            lock.unlock();
        }
    }

    public FleetTask getCurrentOrLastTask()
    {
        final ReentrantLock lock = getLock();
        lock.lock();
        try
        {
            // This falls back to lastTask whenever no task is current.
            return task != null ? task : lastTask;
        }
        finally
        {
            lock.unlock();
        }
    }

    public void setTask(final FleetTask task)
    {
        setTask(task, false);

        // After every task change, non-player fleets inside a solar model check for an intrusion
        // alert. The check uses the faction's attitude toward the player and whether the volume is
        // player-monitored.
        if (!faction.isPlayerFaction() && solarModel != null)
        {
            final Attitude attitude = faction.getPlayerAttitude();
            final boolean playerMonitored = solarModel.getVolume().isPlayerMonitored();
            checkIntrusionAlert(solarModel, attitude, playerMonitored);
        }
    }


}
