/*
 * Stores a rendezvous with another fleet as that fleet's UID, the rendezvous range and the action
 * to perform, so a RendezvousTask can be rebuilt after loading. The target fleet comes from the
 * recovery directory; the solar model is only checked for null.
 */
package diaspora.solar.object.fleet.task;

import diaspora.DiasporaContext;
import diaspora.game.RecoveryYellowPages;
import diaspora.solar.SolarModel;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.RendezvousAction;

public class RecoverableRendezvousTask extends AbstractRecoverableTask {

	private final String targetUID;
	private final double range;
	private final RendezvousAction action;
	
	public RecoverableRendezvousTask(String behaviourUID, String targetUID, double range, RendezvousAction action, RecoverableTask chainedTask) {
		super(behaviourUID, chainedTask);
		this.targetUID = targetUID;
		this.range = range;
		this.action = action;
	}

	public String getTargetUID() {
		return targetUID;
	}

	public double getRange() {
		return range;
	}

	public RendezvousAction getAction() {
		return action;
	}
	
	@Override
	public FleetTask recover(Fleet fleet, DiasporaContext context, SolarModel sm, FleetTaskCallback callback, RecoveryYellowPages rpages, boolean asChained) {
		if (sm == null) {
			return null;
		}
		// An unknown target UID returns null before the chained record is touched, so the whole
		// chain below this task is lost too.
		Fleet t = rpages.getFleet(targetUID);
		if (t == null) {
			return null;
		}
		FleetTask ct = null;
		if (chainedTask != null) {
			ct = chainedTask.recover(fleet, context, sm, callback, rpages, true);
		}
		if (action != null) {
			action.recover(context, rpages);
		}
		RendezvousTask rt = new RendezvousTask(fleet, context, callback, t, range, action, ct);
		// Only the head of the chain marks the fleet as intercepting the target, because a chained
		// rendezvous has not begun yet.
		if (!asChained) {
			fleet.setIntercepting(t);
		}
		return rt;
	}

}
