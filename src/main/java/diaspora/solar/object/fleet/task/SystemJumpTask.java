/*
 * Base for jump tasks that end in a solar system; subclasses return that system from getTarget and
 * pass fleet, context, callback and chained task up to JumpTask.
 */
package diaspora.solar.object.fleet.task;

import diaspora.DiasporaContext;
import diaspora.solar.SolarModel;
import diaspora.solar.object.fleet.Fleet;

public abstract class SystemJumpTask extends JumpTask {

    public SystemJumpTask(Fleet fleet, DiasporaContext context,
            FleetTaskCallback callback,
            FleetTask chainedTask) {
        super(fleet, context, callback, chainedTask);
    }
    
    public abstract SolarModel getTarget();
}
