package diaspora.solar.object.fleet;

import diaspora.DiasporaContext;
import diaspora.faction.diplomacy.TreatyType;
import diaspora.freight.FreightType;
import diaspora.freight.FreightTypeSet;
import diaspora.freight.TradeItem;
import diaspora.game.RecoveryYellowPages;

import java.math.BigInteger;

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

	public void doRendezvous(Fleet localFleet, Fleet remoteFleet) {
	
		// Free supply transfer within one faction ignores the type filter.
		if (localFleet.getFaction() == remoteFleet.getFaction()) {
			// free transfer replenishments / spare parts / munitions to remote ...
			remoteFleet.acquireReplenishments(localFleet.getFreightStore());
			remoteFleet.acquireSpareParts(localFleet.getFreightStore());
			remoteFleet.acquireMunitions(localFleet.getFreightStore());
		}
		else {
			if (!localFleet.getFaction().getRelationTo(remoteFleet.getFaction()).isActiveTreaty(TreatyType.Trade)) {
				return; 
			}
		}

		for (TradeItem item : localFleet.getExportsTo(remoteFleet, types)) {
			final long pricePerUnit = item.getPricePerUnit();
			
			// no charge item
			if (pricePerUnit == 0) {
				localFleet.getFreightStore().transferTo(
						item.getType(), item.getSubType(),
						item.getVolume(), remoteFleet.getFreightStore());
				if (item.getType() == FreightType.SUPPLIES_FOREIGN_AID) {
					remoteFleet.getFaction().incForeignAid(BigInteger.valueOf(item.getVolume()), localFleet.getFaction());
				}
			}
			// sell item
			else {
				// Quantity is capped at what the buyer can pay for.
				BigInteger qtyAfforded = remoteFleet.getFaction().getDrams().divide(
						BigInteger.valueOf(pricePerUnit));
				long qty = 0;
				if (qtyAfforded.compareTo(BigInteger.valueOf(item.getVolume())) >= 0) {
					qty = item.getVolume();
				}
				else {
					qty = qtyAfforded.longValue();
				}
				localFleet.getFreightStore().transferTo(
						item.getType(), item.getSubType(),
						qty, remoteFleet.getFreightStore());
				remoteFleet.getFaction().incTradingDrams(
						BigInteger.valueOf(qty).multiply(
								BigInteger.valueOf(-pricePerUnit)), 
								localFleet.getFaction());
				localFleet.getFaction().incTradingDrams(
						BigInteger.valueOf(qty).multiply(
								BigInteger.valueOf(pricePerUnit)),
								remoteFleet.getFaction());				
			}			
		}
	}

	public void recover(DiasporaContext context, RecoveryYellowPages recoveryYP) { 
		
	}

	public void inhabitantTick() {
	}
}
