/*
 * Chases a target fleet and engages it in range. interceptTick is called with the current distance
 * and time to intercept. When the target sits in another system, the chase hands travel to a
 * sub-task from fleet.calculateBestJump and replans each time the target's system changes. In the
 * same system it keeps an estimated intercept time, and teleports to the target once that time has
 * passed. lastMotionSegmentsComplete re-steers toward the target's predicted position whenever a
 * motion plan runs out. dispose clears the fleet's intercept mark and disposes any sub-task.
 */
package diaspora.solar.object.fleet.task;

import diaspora.BigLock;
import diaspora.DiasporaContext;
import diaspora.agent.behaviour.Behaviour;
import diaspora.solar.SolarModel;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.motion.NavigationalConfiguration;

import java.awt.Color;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.ReentrantLock;

public class InterceptTask extends AbstractFleetTask {
   private final static boolean ASYNC_JUMP = false; 
   
   protected final Fleet target;
   protected final double range;
   
   /**
    * True when the target's current system is not player-monitored; updated on every tick while
    * the fleets are in different systems.
    */
   protected boolean trailCold = false;
   protected AtomicReference<FleetTask> changeSystemSubTask = new AtomicReference<FleetTask>();
   
   /**
    * System the current sub-task was planned for; cleared by a failed sub-task so the next tick
    * replans.
    */
   protected SolarModel lastTargetSolarModel = null;
   protected boolean active = true;
   /**
    * Long.MAX_VALUE means no estimate, so the overdue check can never pass.
    */
   protected long estimatedInterceptTime = Long.MAX_VALUE;

   public InterceptTask(final Fleet fleet, final DiasporaContext context,
                        final FleetTaskCallback callback,
                        final Fleet target, final double range) {
      this(fleet, context, callback, target, range, null);
   }

   public InterceptTask(final Fleet fleet, final DiasporaContext context,
                        final FleetTaskCallback callback,
                        final Fleet target, final double range,
                        final FleetTask chainedTask) {
      super(fleet, context, callback, chainedTask);
      this.fleet = fleet;
      this.context = context;
      this.target = target;
      this.range = range;
   }

   public Color getInterceptIndicatorColor() {
      return Color.RED;
   }

   /**
    * Also stops the fleet, so it does not drift along an abandoned intercept path.
    */
   protected void fail() {
      super.fail();
      fleet.stop();
   }

   protected void endTask() {
      if (chainedTask != null) {
         fleet.setTask(chainedTask, true);
      } else {
         complete();
         fleet.fireTaskUpdated();
         fleet.stop();
      }
   }
   
   public void interceptTick(final long now, final double distance, final long timeToIntercept) {
      if (target.isDestroyed()) {
         endTask();
      } else if (target.getSolarModel() != fleet.getSolarModel()) {
         // Any estimate from the target's old system is void once it has left.
         estimatedInterceptTime = Long.MAX_VALUE;
         final SolarModel mySolarModel = fleet.getSolarModel();
         final SolarModel targetSolarModel = target.getSolarModel();
         if (targetSolarModel != lastTargetSolarModel) {

            // A player fleet chasing a mobile target that moved from unmonitored space loses the
            // trail. While the fleet is not in the last tracked system, the tick returns and
            // leaves the current sub-task running; once there, the chase ends.
            if (fleet.getFaction().isPlayerFaction() && target.isMobile() && trailCold) {
               
               if (mySolarModel != lastTargetSolarModel && changeSystemSubTask != null) {
                  return;
               }
               endTask();
               return;
            }

            // The old sub-task is disposed before the new one starts, so only one jump plan drives
            // the fleet.
            final FleetTask cst = changeSystemSubTask.get();
            if (cst != null) {
               cst.dispose();
            }
            lastTargetSolarModel = targetSolarModel;
            bestJump(targetSolarModel);
         }
         // Set after any replanning, so it applies to the target's next change of system.
         trailCold = !targetSolarModel.getVolume().isPlayerMonitored();
      } else {
         trailCold = false; 
         final long millisSinceVisible = System.currentTimeMillis() - fleet.getLastDrawnMillis();
         // Whether the fleet was drawn in the last 100 ms of wall-clock time.
         final boolean seen = millisSinceVisible < 100;
         
         // The estimate comes from an earlier tick. Example: at now = 1000 with timeToIntercept =
         // 500 it becomes 1500, and a tick at 1600 teleports and engages.
         if (now > estimatedInterceptTime) {
            
            fleet.teleportTo(target);
            doRendezvous();
         } else {
            if (timeToIntercept >= 0) {
               estimatedInterceptTime = now + timeToIntercept;
            } else {
               estimatedInterceptTime = Long.MAX_VALUE;
            }
            // && binds before ||. With range = 10, a seen fleet engages below 10, while an unseen
            // one engages below 20.
            if (distance < range || !seen && (distance < (range * 2))) {
               doRendezvous();
            }
         }
      }
   }

   protected void doRendezvous() {
      fleet.engage(target);
   }

   private final static ReentrantLock getLock() {
      return BigLock.getLock();
   }

   /**
    * calculateBestJump may return null. The reference is then cleared and nothing starts, and the
    * tick does not replan until the target changes system again.
    */
   protected void bestJump(final SolarModel target) {
      final FleetTask task = fleet.calculateBestJump(target, null, changeSystemCallback);
      changeSystemSubTask.set(task);
      if (task != null) {
         task.start();
      }
   }

   public FleetTask getChangeSystemSubTask() {
      return changeSystemSubTask.get();
   }
   
   public void start() {
      fleet.setIntercepting(target);
   }

   public void dispose() {
      active = false;
      fleet.setIntercepting(null);
      final FleetTask cst = changeSystemSubTask.get();
      if (cst != null) {
         cst.dispose();
      }
   }

   public boolean overrideInterceptTracking() {
      return target.getSolarModel() != fleet.getSolarModel();
   }
   
   public String getDescription() {
      return "intercepting "+target.getName();
   }

   /**
    * Reused across calls, so its values hold only within one call of the method below.
    */
   private final NavigationalConfiguration interceptConfigBuffer = new NavigationalConfiguration();
   public void lastMotionSegmentsComplete(final long timestamp, final long touchupTime) {
      // While the fleets are in different systems, the sub-task drives motion and tracking is
      // skipped.
      if (overrideInterceptTracking()) {
         return;
      }
      // Predicts the target's configuration at touchupTime and steers the fleet to meet it there.
      fleet.getInterceptConfig(target, touchupTime, interceptConfigBuffer);
      
      fleet.intercept(
         interceptConfigBuffer.getX(),
         interceptConfigBuffer.getY(),
         interceptConfigBuffer.getSpeed(),
         interceptConfigBuffer.getBearing(),
         timestamp);
   }

   public RecoverableTask getRecoverableTask() {
      return new RecoverableInterceptTask(getBehaviourUID(), target.getUID(), range, chainedTask == null ? null : chainedTask.getRecoverableTask());
   }

   public String getTargetUID() {
      return target.getUID();
   }

   public double getRange() {
      return range;
   }

   public Fleet getTarget() {
      return target;
   }

   public void inhabitantTick() {

   }

   public SolarModel getDestination() {
      return target.getSolarModel();
   }
   
   private final class AsyncBestJump implements Runnable {
      private final SolarModel target;
      public AsyncBestJump(final SolarModel target) {
         this.target = target;
      }
      public void run() {
         final FleetTask nextTask = fleet.calculateBestJump(target, null, changeSystemCallback);
         changeSystemSubTask.set(nextTask);
         if (nextTask != null) {
            nextTask.start();
         }
      }
   }
   
   /**
    * Completion and interruption of the sub-task are ignored; the chase itself notices the system
    * change on the next interceptTick and replans then. A failed sub-task clears the tracked system
    * so the next interceptTick replans as well.
    */
   protected final FleetTaskCallback changeSystemCallback = new FleetTaskCallback() {
      public void taskInterrupted(FleetTask task) {
      }

      public void taskComplete(FleetTask task) {
      }

      public void taskFailed(FleetTask task) {
         if (task == changeSystemSubTask.get()) {
            lastTargetSolarModel = null;
         }
      }

      public Behaviour getBehaviour() {
         return callback.getBehaviour();
      }

      public void recover(FleetTask task) {
         callback.recover(task);
      }
   };
}
