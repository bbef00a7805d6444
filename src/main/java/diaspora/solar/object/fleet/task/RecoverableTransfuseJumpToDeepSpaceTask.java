/*
 * Stores a transfuse jump into deep space as two deep-space keys, the next one and the target,
 * plus the expected arrival time. recover returns null only when the solar model is null.
 * Otherwise it recovers the chained record first and hands the result to the new
 * TransfuseJumpToDeepSpaceTask. The keys need no lookup.
 */
package diaspora.solar.object.fleet.task;

import diaspora.DiasporaContext;
import diaspora.galactic.object.DeepSpaceKey;
import diaspora.game.RecoveryYellowPages;
import diaspora.solar.SolarModel;
import diaspora.solar.object.fleet.Fleet;

public class RecoverableTransfuseJumpToDeepSpaceTask extends AbstractRecoverableTask {

	private final DeepSpaceKey next;
	private final DeepSpaceKey target;
	private final long arrivalTime;
	
	public RecoverableTransfuseJumpToDeepSpaceTask(String behaviourUID, DeepSpaceKey next, DeepSpaceKey target, long arrivalTime, RecoverableTask chainedTask) {
		super(behaviourUID, chainedTask);
		this.next = next;
		this.target = target;
		this.arrivalTime = arrivalTime;
	}
	
	public DeepSpaceKey getNextKey() {
		return next;
	}
	
	public DeepSpaceKey getTargetKey() {
		return target;
	}
	
	public long getArrivalTime() {
		return arrivalTime;
	}

	@Override
	public FleetTask recover(Fleet fleet, DiasporaContext context, SolarModel sm, FleetTaskCallback callback, RecoveryYellowPages rpages, boolean asChained) {
		if (sm == null) {
			return null;
		}
		FleetTask ct = null;
		if (chainedTask != null) {
			ct = chainedTask.recover(fleet, context, sm, callback, rpages, true);
		}
		TransfuseJumpToDeepSpaceTask jt = new TransfuseJumpToDeepSpaceTask(fleet, context, callback, next, target, ct);
		// The saved arrival time is reapplied only to the head task, which was already under way.
		if (!asChained) {
			jt.recoverArrivalTime(arrivalTime);
		}
		return jt;
	}

}
