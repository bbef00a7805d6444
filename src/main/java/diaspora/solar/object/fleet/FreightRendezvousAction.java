package diaspora.solar.object.fleet;

import diaspora.DiasporaContext;
import diaspora.freight.FreightItem;
import diaspora.freight.FreightStore;
import diaspora.freight.Manifest;
import diaspora.freight.ManifestItem;
import diaspora.game.RecoveryYellowPages;

/**
 * Moves freight between two fleets: the "in" cargo from the remote fleet to the local one and
 * the "out" cargo from the local fleet to the remote one, as much of each as the giving store
 * holds.
 */
public class FreightRendezvousAction implements RendezvousAction {
	/**
	 * Either manifest may be null; that direction then moves nothing.
	 */
	private final Manifest inCargo;
	private final Manifest outCargo;

	public FreightRendezvousAction(Manifest inCargo, Manifest outCargo) {
		this.inCargo = inCargo;
		this.outCargo = outCargo;
	}

	public Manifest getInCargo() {
		return inCargo;
	}

	public Manifest getOutCargo() {
		return outCargo;
	}

	public void doRendezvous(Fleet localFleet, Fleet remoteFleet) {
		// A null manifest moves nothing in that direction.
		if (outCargo != null) {
			// Out runs before in, so an in line of the same type can take back freight just sent.
			transfer(outCargo, localFleet.getFreightStore(), remoteFleet.getFreightStore());
		}
		if (inCargo != null) {
			transfer(inCargo, remoteFleet.getFreightStore(), localFleet.getFreightStore());
		}
	}

	/**
	 * For each manifest line, takes freight of that type from the source's items, of whatever
	 * sub type, until the line's volume has moved, the source holds no more or the target has no
	 * room.
	 */
	private static void transfer(Manifest manifest, FreightStore source, FreightStore target) {
		for (ManifestItem line : manifest.getItems()) {
			long remaining = line.getVolume();
			for (FreightItem item : source.getItems()) {
				// Once the line is met, the rest of the source's items are left alone.
				if (remaining <= 0) {
					break;
				}
				if (line.matches(item)) {
					final long amount = Math.min(remaining, item.getVolume());
					// remaining falls by what transferTo reports as moved, which may be less than
					// asked when the target is full; e.g. a line of 50 over items of 30 and 40
					// takes 30, then 20.
					remaining -= source.transferTo(item.getType(), item.getSubType(), amount, target);
				}
			}
		}
	}

	public void recover(DiasporaContext context, RecoveryYellowPages recoveryYP) { 
		
	}

	public void inhabitantTick() {
	}
}
