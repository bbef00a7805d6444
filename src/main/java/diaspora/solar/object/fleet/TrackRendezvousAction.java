package diaspora.solar.object.fleet;

import diaspora.DiasporaContext;
import diaspora.game.RecoveryYellowPages;

/**
 * Plants a tracker on the remote fleet: it stays tracked for TRACKING_DIAN days, counted down
 * by the daily Fleet.decTracked.
 */
public class TrackRendezvousAction implements RendezvousAction {

	/**
	 * Days a tracker lasts.
	 */
	private static final long TRACKING_DIAN = 100L;

	public void doRendezvous(Fleet localFleet, Fleet remoteFleet) {
		// Acts on the remote fleet only; the local fleet is left unchanged.
		remoteFleet.addTracked(TRACKING_DIAN);
	}

	public void recover(DiasporaContext context, RecoveryYellowPages recoveryYP) { 
		
	}

	public void inhabitantTick() {
	}
}
