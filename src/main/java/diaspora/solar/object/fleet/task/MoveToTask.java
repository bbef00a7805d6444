/*
 * Moves a fleet to a point and reaches a given speed there, then ends the task. start builds a
 * motion plan and hands it to the fleet, or fails when the fleet is immobile or no plan exists.
 * The task finishes when lastMotionSegmentsComplete reports that the plan has run out. The
 * complete flag makes endTask run at most once, whether the fleet is already at the goal or the
 * plan ends.
 */
package diaspora.solar.object.fleet.task;

import diaspora.DiasporaContext;
import diaspora.solar.SolarModel;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.motion.MotionPlan;

import java.util.LinkedList;

public class MoveToTask extends AbstractFleetTask {
   private final double targetX;
   private final double targetY;
   private final double targetSpeed;
   private boolean complete = false;

   public MoveToTask(final Fleet fleet, final DiasporaContext context, final FleetTaskCallback callback, final double targetX, final double targetY, final double targetSpeed) {
      this(fleet, context, callback, targetX, targetY, targetSpeed, null);
   }

   public MoveToTask(final Fleet fleet, final DiasporaContext context, final FleetTaskCallback callback, final double targetX, final double targetY, final double targetSpeed, final FleetTask chainedTask) {
      super(fleet, context, callback, chainedTask);
      this.targetX = targetX;
      this.targetY = targetY;
      this.targetSpeed = targetSpeed;
   }

   public void start() {
      if (!fleet.isMobile()) {
         fail();
         return;
      }
      // Exact double comparison: only a fleet already precisely at the goal ends here without
      // moving.
      if (targetX == fleet.getX() && targetY == fleet.getY() && targetSpeed == fleet.getSpeed()) {
         
         complete = true;
         endTask();
         return;
      }
      final long now = context.getClock().getTimeInMillans();
      // Plans from the fleet's current position, angle, speed and acceleration at the current
      // simulation time.
      final LinkedList plan = MotionPlan.getMotionSegmentsTo(fleet.getX(), fleet.getY(), 
         fleet.getAngle(), fleet.getSpeed(), fleet.getAcceleration(),
         targetX, targetY, targetSpeed, now);
      if (plan == null) {
         fail();
         return;
      }
      fleet.setMotionSegments(plan, now);
   }

   public void dispose() {

   }

   public String getDescription() {
      // The format ends with %n, so the description carries a trailing line separator.
      return String.format("move to [%f,%f] (speed=%f)%n", targetX, targetY, targetSpeed);
   }

   public void lastMotionSegmentsComplete(final long timestamp, final long touchupTime) {
      // Ignores a second notification, for example after the task has already ended in start.
      if (!complete) {
         complete = true;
         endTask();
      }
   }

   public RecoverableTask getRecoverableTask() {
      return new RecoverableMoveToTask(getBehaviourUID(), targetX, targetY, targetSpeed, chainedTask == null ? null : chainedTask.getRecoverableTask());
   }

   public double getTargetX() { return targetX; }
   public double getTargetY() { return targetY; }
   public double getTargetSpeed() { return targetSpeed; }

   @Override
   public void inhabitantTick() {
   }

   public SolarModel getDestination() {
      // The target point is in the fleet's current system, so the destination is that system.
      return fleet.getSolarModel();
   }
}
