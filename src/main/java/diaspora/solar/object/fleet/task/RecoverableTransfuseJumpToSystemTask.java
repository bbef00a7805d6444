/*
 * Stores a transfuse jump into another system as an intermediate deep-space key, the target
 * system's UID and the arrival time. recover requires a current model, then looks up the
 * destination model by UID in the recovery directory. The chained record is recovered against that
 * destination model, so chained tasks resolve their UIDs in the system the fleet is jumping to.
 */
package diaspora.solar.object.fleet.task;

import diaspora.DiasporaContext;
import diaspora.galactic.object.DeepSpaceKey;
import diaspora.game.RecoveryYellowPages;
import diaspora.solar.SolarModel;
import diaspora.solar.object.fleet.Fleet;

public class RecoverableTransfuseJumpToSystemTask extends AbstractRecoverableTask {
	
	private final DeepSpaceKey intermediate;
	private final String targetUID;
	private final long arrivalTime;

	public RecoverableTransfuseJumpToSystemTask(String behaviourUID, DeepSpaceKey intermediate, String targetUID, long arrivalTime, RecoverableTask chainedTask) {
		super(behaviourUID, chainedTask);
		this.intermediate = intermediate;
		this.targetUID = targetUID;
		this.arrivalTime = arrivalTime;
	}

	public RecoverableTask getRecoverableChainedTask() {
		return chainedTask;
	}
	
	public String getTargetUID() {
		return targetUID;
	}
	
	public DeepSpaceKey getNextKey() {
		return intermediate;
	}
	
	public long getArrivalTime() {
		return arrivalTime;
	}

	@Override
	public FleetTask recover(Fleet fleet, DiasporaContext context, SolarModel ignored, FleetTaskCallback callback, RecoveryYellowPages rpages, boolean asChained) {
		// The parameter named ignored is only checked for null; every use below goes to the
		// destination model taken from rpages.
		if (ignored == null) {
			return null;
		}
		SolarModel sm = rpages.getSolarModel(targetUID);
		if (sm == null) {
			return null;
		}
		FleetTask ct = null;
		if (chainedTask != null) {
			ct = chainedTask.recover(fleet, context, sm, callback, rpages, true);
		}
		TransfuseJumpToSystemTask jt = new TransfuseJumpToSystemTask(fleet, context, callback, intermediate, sm, ct);
		if (!asChained) {
			jt.recoverArrivalTime(arrivalTime);
		}
		return jt;
	}

}
