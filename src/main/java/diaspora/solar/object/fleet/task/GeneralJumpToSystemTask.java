/*
 * Moves a fleet system by system toward a target, visiting any waypoints first. calculateNextJump
 * picks the next leg: an arterial link to the next waypoint if the current system has one,
 * otherwise a transfuse jump toward a route node from fleet.calcJumpTowards. It plans motion to
 * the departure point and schedules jumpArterial or jumpTransfuse at the arrival time. Each
 * runnable checks range, moves the fleet into the next system, runs an interdiction check and
 * calls calculateNextJump again. The loop ends in endTask once the fleet's system is the target.
 * Setting isActive false makes any jump still scheduled do nothing.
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

public class GeneralJumpToSystemTask extends SystemJumpTask {
   private final static Logger logger = Logger.getLogger(GeneralJumpToSystemTask.class.getName());
   private final SolarModel target;
   /**
    * Consumed from the front: an arterial jump removes its waypoint, and calculateNextJump removes
    * a waypoint the fleet already stands in.
    */
   private final LinkedList<SolarModel> waypoints;
   
   /**
    * Simulation time at which the pending jump runnable is scheduled. It is also the time used to
    * predict the fleet's and link's positions when that runnable runs.
    */
   private long arrivalTime;
   /**
    * Set only for a transfuse leg, and link only for an arterial leg; calculateNextJump clears
    * both before choosing.
    */
   private GeneralRouteNode transfuseTarget;
   private InterSystemLink link;
   
   
   public GeneralJumpToSystemTask(final Fleet fleet, final DiasporaContext context, final FleetTaskCallback callback, final SolarModel target, final LinkedList<SolarModel> waypoints, final FleetTask chainedTask) {
      super(fleet, context, callback, chainedTask);
      this.target = target;
      // A non-null list is kept as given, not copied, so removals here also change the caller's
      // list.
      if (waypoints != null) {
         this.waypoints = waypoints;
      } else {
         this.waypoints = new LinkedList<SolarModel>();
      }
   }

   public InterSystemLink getLink() {
      return link;
   }

   public LinkedList<SolarModel> getWaypoints() {
      return waypoints;
   }

   public SolarModel getTarget() {
      return target;
   }

   public String getTargetUID() {
      return target.getUID();
   }

   /**
    * A chained task takes over first. Otherwise, if this is still the fleet's task, the fleet is
    * set to orbit the current system's primary orbitable, or the task completes when there is
    * none. If another task has already replaced this one, the task only completes.
    */
   protected void endTask() {
      if (chainedTask != null) {
         fleet.setTask(chainedTask, true);
      } else {
         
         if (fleet.getTask() == this) {
            
            
            final FleetTask orbitTask = getOrbitTask(fleet.getSolarModel());
            if (orbitTask != null) {
               fleet.setTask(orbitTask, true);
            } else {
               complete();
            }
         } else {
            
            complete();
         }
         
      }
   }
   
   public void calculateNextJump() {
      // A destroyed or empty fleet gets no further legs and no callback.
      if (fleet.isDestroyed() || fleet.getNumberOfMembers() == 0) return;
      
      // Only an alert here; the jump runnables are what fail the task if the fleet still cannot
      // jump when they fire.
      if (!fleet.isJumpCapable()) {
         fleet.raiseJumpIncapableAlert();
      }
      
      
      transfuseTarget = null;
      link = null;

      InterSystemLink arterial = null;
      final SolarModel currentSolarModel = fleet.getSolarModel(); 

      if (currentSolarModel == target) {
         endTask();
         return;
      }
      final long now = context.getClock().getTimeInMillans();

      
      if (waypoints.size() > 0) {
         final SolarModel nextWaypoint = waypoints.getFirst();
         // Reaching a waypoint by any route pops it, and the recursion then looks at the next
         // waypoint or the target.
         if (nextWaypoint == currentSolarModel) {
            
            waypoints.removeFirst();
            calculateNextJump();
            return;
         }
         arterial = currentSolarModel.getArterialLink(nextWaypoint);
         if (arterial != null) {
            
            link = arterial;
            // The link's position is the image of the origin under its transform at the current
            // time.
            final AffineTransform transform = link.getPositionalTransform(now);
            final Point2D.Double linkPos = new Point2D.Double(0,0);
            transform.transform(linkPos, linkPos);

            final double y = fleet.getY() - linkPos.y;
            final double x = fleet.getX() - linkPos.x ;
            
            // Within one hundredth of Fleet.RANGE the fleet counts as already there and jumps
            // without moving. The runnables themselves accept up to the full RANGE.
            if (Math.sqrt(x*x+y*y) < Fleet.RANGE / 100.0) {
               arrivalTime = now;
               context.getTaskManager().scheduleAbsolute(jumpArterial, arrivalTime);
            } else {
               
               
               
               
               LinkedList plan = MotionPlan.getJumpMotionPlan(fleet.getX(), fleet.getY(), fleet.getAngle(), fleet.getSpeed(), fleet.getAcceleration(), link, now);
               if (plan == null) {
                  logger.info(fleet+" ["+fleet.getNumberOfMembers()+" members] ("+fleet.getFaction()+"): no motion {general system/art}");
                  fail();
                  return;
               }
               arrivalTime = MotionPlan.getETA(plan, now);
               fleet.setMotionSegments(plan, now);
               context.getTaskManager().scheduleAbsolute(jumpArterial, arrivalTime);
            }
         }
      }

      // Reached with no waypoints, or when the current system has no arterial link to the next
      // waypoint. In both cases a transfuse jump is used toward that waypoint, or toward the
      // target.
      if (link == null) {
         if (waypoints.size() > 0) {
            final SolarModel nextWaypoint = waypoints.getFirst();
            final DeepSpaceKey deepSpaceKey = fleet.calcJumpTowards(nextWaypoint);
            // A null key means no deep-space hop is needed, so the node is the system itself.
            if (deepSpaceKey == null) {
               transfuseTarget = new SolarModelRouteNode(nextWaypoint);
            } else {
               transfuseTarget = new DeepSpaceRouteNode(context.getGalacticModel(), deepSpaceKey);
            }
         } else {
            final DeepSpaceKey deepSpaceKey = fleet.calcJumpTowards(target);
            if (deepSpaceKey == null) {
               transfuseTarget = new SolarModelRouteNode(target);
            } else {
               transfuseTarget = new DeepSpaceRouteNode(context.getGalacticModel(), deepSpaceKey);
            }
         }

         
         // The departure point is fixed by the ordered pair (current system, route node). It lies
         // on a circle whose radius is the current system's next-link minor axis.
         final Point2D.Double jumpPoint = getJumpPoint(fleet.getSolarModel().getSystemSeed(), transfuseTarget.getSeed(), fleet.getSolarModel().getNextLinkMinorAxis());

         
         final double y = fleet.getY() - jumpPoint.y;
         final double x = fleet.getX() - jumpPoint.x ;

         
         if (Math.sqrt(x*x+y*y) < Fleet.RANGE / 100.0) {
            arrivalTime = now;
            context.getTaskManager().scheduleAbsolute(jumpTransfuse, arrivalTime);
         } else {
            final LinkedList plan = MotionPlan.getMotionSegmentsTo(fleet.getX(), fleet.getY(), fleet.getAngle(), fleet.getSpeed(), fleet.getAcceleration(), jumpPoint.x, jumpPoint.y, 0, now);
            if (plan == null) {
               logger.info(fleet+" ["+fleet.getNumberOfMembers()+" members] ("+fleet.getFaction()+"): no motion {general system/trans}");
               fail();
               return;
            }
            arrivalTime = MotionPlan.getETA(plan, now);
            fleet.setMotionSegments(plan, now);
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
         if (isActive) {

            if (fleet.isDestroyed()) return;
            if (!fleet.isJumpCapable()) {
               
               fleet.raiseJumpIncapableAlert();
               fail();
               return;
            }

            // Both points are computed from the departure system read here, before the fleet is
            // added to the destination. The arrival point uses the reversed pair and the
            // destination's radius. So a fleet arrives at the same spot from which the destination
            // would jump back to this system.
            final Point2D.Double origin = getJumpPoint(fleet.getSolarModel().getSystemSeed(), transfuseTarget.getSeed(), fleet.getSolarModel().getNextLinkMinorAxis());

            final Point2D.Double jumpPoint = getJumpPoint(transfuseTarget.getSeed(), fleet.getSolarModel().getSystemSeed(), transfuseTarget.getNextLinkMinorAxis());
            final NavigationalConfiguration preciseCurrentLoc = new NavigationalConfiguration();
            // Range is judged from the fleet's predicted position at the scheduled arrival time,
            // not from its drawn position.
            fleet.getPerfectPredictedNavigationalConfig(arrivalTime, preciseCurrentLoc);

            final double y = preciseCurrentLoc.getY() - origin.y;
            final double x = preciseCurrentLoc.getX() - origin.x;
            final double dist = Math.sqrt(x*x+y*y);

            // A retry needs both conditions: out of range, and drawn within the last 500 ms of
            // wall-clock time. An out-of-range fleet that has not been drawn recently jumps
            // anyway. retry calls start, which replans the leg from the current position.
            if (dist > Fleet.RANGE && System.currentTimeMillis() - fleet.getLastDrawnMillis() < 500) {
               logger.info(fleet.getName()+"."+this.hashCode()+": jump failed (not in range dist= "+dist+", range="+Fleet.RANGE+")");
               retry();
               return;
            }

            final SolarModel currentSys = transfuseTarget.getSolarModel();

            currentSys.addSolarObject(fleet);
            fleet.setLocation(jumpPoint.x, jumpPoint.y);

            final Volume volume = currentSys.getVolume();
            if (volume instanceof DeepSpace) {
               InterdictionUtil.checkDeepSpaceInterdiction(fleet, (DeepSpace)volume, arrivalTime, jumpPoint,
                  context);
            }

            // The waypoint is not removed here. If the node was the waypoint's own system, the
            // next calculateNextJump pops it; a deep-space node leads to another leg.
            calculateNextJump();
         }
      }

      @Override
      public String toString() {
         return GeneralJumpToSystemTask.class.getSimpleName()+".jumpTransfuse";
      }
   };
   
   private final Runnable jumpArterial = new Runnable() {
      public void run() {
         if (isActive) {
            if (fleet.isDestroyed()) return;
            if (!fleet.isJumpCapable()) {
               
               fleet.raiseJumpIncapableAlert();
               fail();
               return;
            }
            
            final AffineTransform transform = link.getPositionalTransform(arrivalTime);
            final Point2D.Double linkPos = new Point2D.Double(0,0);
            transform.transform(linkPos, linkPos);

            final NavigationalConfiguration preciseCurrentLoc = new NavigationalConfiguration();
            fleet.getPerfectPredictedNavigationalConfig(arrivalTime, preciseCurrentLoc);

            final double y = preciseCurrentLoc.getY() - linkPos.y;
            final double x = preciseCurrentLoc.getX() - linkPos.x;
            final double dist = Math.sqrt(x*x+y*y);
            final long lastFleetTime = fleet.getLastDrawnMillis();
            if (dist > Fleet.RANGE && System.currentTimeMillis() - lastFleetTime < 500) {
               logger.info(fleet.getName()+"."+this.hashCode()+": jump failed (not in range dist= "+dist+", range="+Fleet.RANGE+")");
               retry();
               return;
            }

            // The fleet lands at the far end of the link, placed where that end is at the arrival
            // time.
            final AffineTransform remoteTransform = link.getForeignLink().getPositionalTransform(arrivalTime);
            final Point2D.Double remotePos = new Point2D.Double(0,0);
            remoteTransform.transform(remotePos, remotePos);

            // The arterial leg was chosen for the first waypoint, so that waypoint is now reached.
            waypoints.removeFirst();
            link.getForeignSystem().addSolarObject(fleet);
            fleet.setLocation(remotePos.x, remotePos.y);
            InterdictionUtil.checkArterialInterdiction(fleet, arrivalTime, context);
            calculateNextJump(); 
         }
      }
      
      @Override
      public String toString() {
         return GeneralJumpToSystemTask.class.getSimpleName()+".jumpArterial";
      }
   };
      
   // Deterministic point on a circle of radius nextLinkI, seeded by the pair of systems.
   private final Point2D.Double getJumpPoint(final long sourceSys, final long targetSys, final int nextLinkI) {
      // The pair is ordered: (A,B) and (B,A) give different seeds, and so different angles. The
      // long arithmetic wraps on overflow but stays deterministic.
      final long seed = (31L * sourceSys) + targetSys;
      final Random random = new Random(seed);

      
      final double t = (random.nextDouble() * Math.PI * 2);

      
      // With nextLinkI = 1000 and t = π/2, the point is about (0, 1000). The circle is centred on
      // the system origin.
      final double x = (nextLinkI * Math.cos(t));
      final double y = (nextLinkI * Math.sin(t));

      final Point2D.Double point = new Point2D.Double(x, y);
      return point;
   }

   protected void retry() {
      start();
   }

   @Override
   public void dispose() {
      // The scheduled runnables test isActive, so a jump still queued after disposal does nothing.
      isActive = false;
   }

   @Override
   public String getDescription() {
      return "general jump to "+target.getName();
   }

   @Override
   public void lastMotionSegmentsComplete(long timestamp, long touchupTime) {
      
   }

   @Override
   public RecoverableTask getRecoverableTask() {
      final List<String> sysRoute = new LinkedList<String>();
      for (SolarModel model: waypoints) {
         sysRoute.add(model.getUID());
      }
      // Only UIDs, arrivalTime and the chained task's recoverable form are stored. The current
      // link or transfuse node is not stored.
      return new RecoverableGeneralJumpToSystemTask(getBehaviourUID(), target.getUID(), sysRoute, arrivalTime, chainedTask == null ? null : chainedTask.getRecoverableTask());
   }

   public String getLinkUID() {
      return link.getUID();
   }

   public long getArrivalTime() {
      return arrivalTime;
   }

   public void inhabitantTick() {
      
      
   }

   public SolarModel getDestination() {
      // Reports the next waypoint while any remain, otherwise the final target.
      if (waypoints != null && waypoints.size() > 0) {
         return waypoints.getFirst();
      } else {
         return target;
      }
   }
}
