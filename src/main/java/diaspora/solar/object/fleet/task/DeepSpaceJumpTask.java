package diaspora.solar.object.fleet.task;

import diaspora.DiasporaContext;
import diaspora.galactic.object.DeepSpaceKey;
import diaspora.solar.object.fleet.Fleet;

/**
 * Jump task whose destination is a deep space cell, returned by getTarget().
 */
public abstract class DeepSpaceJumpTask extends JumpTask {

	public DeepSpaceJumpTask(Fleet fleet, DiasporaContext context,
			FleetTaskCallback callback,
			FleetTask chainedTask) {
		super(fleet, context, callback, chainedTask);
	}
	
	/**
	 * The deep space cell the jump goes to; each subclass supplies it.
	 */
	public abstract DeepSpaceKey getTarget();
}
