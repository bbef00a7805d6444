/*
 * Base for travel tasks: an isActive flag, a search along chained tasks for the last jump task,
 * and a default orbit task for when a journey ends.
 */
package diaspora.solar.object.fleet.task;

import diaspora.DiasporaContext;
import diaspora.solar.SolarModel;
import diaspora.solar.object.Orbitable;
import diaspora.solar.object.OrbitableStar;
import diaspora.solar.object.fleet.Fleet;

public abstract class JumpTask extends AbstractFleetTask {
   public JumpTask(final Fleet fleet, final DiasporaContext context, final FleetTaskCallback callback, final FleetTask chainedTask) {
      super(fleet, context, callback, chainedTask);
   }

   protected boolean isActive = true;
   
   public boolean isActiveTravelTask() {
      return isActive;
   }

   /**
    * Walks the chain recursively. It returns the deepest task whose own getLastJumpTask gives
    * non-null, falling back to this task.
    */
   public JumpTask getLastJumpTask() {
      if (chainedTask != null) {
         final JumpTask jumpTask = chainedTask.getLastJumpTask();
         return jumpTask != null ? jumpTask : this;
      } else {
         return this;
      }
   }

   /**
    * A star primary gets a star orbit, any other primary a relative orbit; a null system or
    * primary gives null.
    */
   protected FleetTask getOrbitTask(final SolarModel solarModel) {
      if (solarModel != null) {
         final Orbitable orbitable = solarModel.getPrimaryOrbitable();
         if (orbitable != null) {
            if (orbitable instanceof OrbitableStar) {
               return new StarOrbitTask(fleet, context, callback, (OrbitableStar)orbitable, null);
            } else {
               return new RelativeOrbitTask(fleet, context, callback, orbitable, null);
            }
         }
      }
      return null;
   }
   
   public boolean isThisAppendable() {
      return true;
   }
}
