package diaspora.solar.object.fleet;

import diaspora.DiasporaContext;
import diaspora.game.RecoveryYellowPages;
import diaspora.solar.object.fleet.member.FleetMember;

import java.util.ArrayList;

/**
 * The local fleet joins the remote fleet of its own faction: its members, inhabitants, supplies
 * and freight pass to the remote fleet, and the emptied local fleet is destroyed.
 */
public class JoinRendezvousAction implements RendezvousAction {

	public void doRendezvous(Fleet localFleet, Fleet remoteFleet) {
		// Only fleets of one faction join, and neither may already be gone.
		if (localFleet == remoteFleet || localFleet.getFaction() != remoteFleet.getFaction()
				|| localFleet.isDestroyed() || remoteFleet.isDestroyed()) {
			// Nothing is moved when the action cannot apply.
			return;
		}
		// Members move first, so the remote fleet has the room for what follows.
		for (FleetMember member : new ArrayList<FleetMember>(localFleet.getConstituents())) {
			member.setFleet(remoteFleet);
		}
		remoteFleet.addInhabitants(localFleet.getMaleInhabitants(), localFleet.getFemaleInhabitants());
		remoteFleet.setReplenishments(remoteFleet.getReplenishments() + localFleet.getReplenishments());
		remoteFleet.setSpares(remoteFleet.getSpares() + localFleet.getSpares());
		// Freight is merged after members, inhabitants and supplies have already passed over.
		localFleet.getFreightStore().mergeWith(remoteFleet.getFreightStore());
		localFleet.setJoined(remoteFleet);
		// Destroyed last, once everything it held has been handed on.
		localFleet.destroy();
	}

	public void recover(DiasporaContext context, RecoveryYellowPages recoveryYP) { 
		
	}

	public void inhabitantTick() {
	}
}
