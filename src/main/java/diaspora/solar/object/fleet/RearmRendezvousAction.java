package diaspora.solar.object.fleet;

import diaspora.DiasporaContext;
import diaspora.game.RecoveryYellowPages;

/**
 * The local fleet takes on munitions from the remote fleet's store, up to what its members
 * desire.
 */
public class RearmRendezvousAction implements RendezvousAction {

	public void doRendezvous(Fleet localFleet, Fleet remoteFleet) {
		// Rearming is only offered between fleets of one faction.
		if (localFleet.getFaction() != remoteFleet.getFaction()) {
			return;
		}
		// The local fleet decides how much of the remote store it takes.
		localFleet.acquireMunitions(remoteFleet.getFreightStore());
	}

	public void recover(DiasporaContext context, RecoveryYellowPages recoveryYP) { 
		
	}

	public void inhabitantTick() {
	}
}
