package diaspora.solar.object.fleet;

import diaspora.DiasporaContext;
import diaspora.freight.FreightTypeSet;
import diaspora.game.RecoveryYellowPages;

/** 
 * Sell items of the given types exported by the local fleet to the remote fleet
 */
public class ExportTypesRendezvousAction implements RendezvousAction {
	private final FreightTypeSet types;

	public ExportTypesRendezvousAction(FreightTypeSet types) {
		this.types = types;
	}

	public FreightTypeSet getTypes() { 
		return types;
	}

	/**
	 * The remote fleet imports the types from the local one.
	 */
	public void doRendezvous(Fleet localFleet, Fleet remoteFleet) {
		// The same types are imported the other way round, with the remote fleet importing from
		// the local one.
		new ImportTypesRendezvousAction(types).doRendezvous(remoteFleet, localFleet);
	}

	/**
	 * Only the type set is held, and it is passed in at construction, so recovery has nothing to
	 * restore. The tick does nothing either.
	 */
	public void recover(DiasporaContext context, RecoveryYellowPages recoveryYP) { 
		
	}

	public void inhabitantTick() {
	}
}
