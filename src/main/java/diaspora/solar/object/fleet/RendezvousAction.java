package diaspora.solar.object.fleet;

import diaspora.DiasporaContext;
import diaspora.game.RecoveryYellowPages;

/**
 * What one fleet does with another once a rendezvous brings them together: trade, transfer
 * freight or people, rearm, track or join.
 */
public interface RendezvousAction {

	/**
	 * Carried out when the local fleet reaches the remote one.
	 */
	public void doRendezvous(Fleet localFleet, Fleet remoteFleet);

	/**
	 * Called after a saved game is loaded, to look up whatever the action refers to.
	 */
	public void recover(DiasporaContext context, RecoveryYellowPages recoveryYP);

	/**
	 * Called on each inhabitant tick while the rendezvous is pending.
	 */
	public void inhabitantTick();
}
