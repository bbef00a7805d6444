package diaspora.solar.object.fleet;

import diaspora.DiasporaContext;
import diaspora.game.RecoveryYellowPages;

/** 
 * Sell items exported by the local fleet to the remote fleet
 */
public class ExportRendezvousAction implements RendezvousAction {

	/**
	 * The remote fleet imports from the local one.
	 */
	public void doRendezvous(Fleet localFleet, Fleet remoteFleet) {
		// An export is an import with the roles swapped: the remote fleet is the importer.
		new ImportRendezvousAction().doRendezvous(remoteFleet, localFleet);
	}

	/**
	 * This holds no state, so there is nothing to recover and nothing to do per tick.
	 */
	public void recover(DiasporaContext context, RecoveryYellowPages recoveryYP) { 
		
	}

	public void inhabitantTick() {
	}
}
