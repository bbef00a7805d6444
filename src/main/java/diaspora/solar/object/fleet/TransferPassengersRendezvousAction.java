package diaspora.solar.object.fleet;

import diaspora.DiasporaContext;
import diaspora.game.RecoveryYellowPages;

/**
 * Exchanges passengers of every age between the two fleets, as Fleet.transferPassengers does.
 */
public class TransferPassengersRendezvousAction implements RendezvousAction {

	public void doRendezvous(Fleet localFleet, Fleet remoteFleet) {
		// The local fleet starts the exchange with the remote fleet as partner; no age limit
		// applies.
		localFleet.transferPassengers(remoteFleet);
	}

	public void recover(DiasporaContext context, RecoveryYellowPages recoveryYP) { 
		
	}

	public void inhabitantTick() {
	}
}
