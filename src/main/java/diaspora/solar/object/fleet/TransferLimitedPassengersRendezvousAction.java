/*
 * Passes its fixed age bounds unchanged to Fleet.transferPassengers each time the local fleet
 * meets the remote one. It refers to no other object, so recovery and the inhabitant tick have
 * nothing to do.
 */
package diaspora.solar.object.fleet;

import diaspora.DiasporaContext;
import diaspora.game.RecoveryYellowPages;

/**
 * Exchanges passengers between the two fleets, limited to ages from minAge up to maxAge.
 */
public class TransferLimitedPassengersRendezvousAction implements RendezvousAction {
	private final int minAge;
	private final int maxAge;

	public TransferLimitedPassengersRendezvousAction(int minAge, int maxAge) {
		this.minAge = minAge;
		this.maxAge = maxAge;
	}

	public int getMinAge() {
		return minAge;
	}

	public int getMaxAge() {
		return maxAge;
	}

	public void doRendezvous(Fleet localFleet, Fleet remoteFleet) {
		localFleet.transferPassengers(remoteFleet, minAge, maxAge);
	}

	public void recover(DiasporaContext context, RecoveryYellowPages recoveryYP) { 
		
	}

	public void inhabitantTick() {
	}
}
