package diaspora.solar.object.fleet;

import diaspora.DiasporaContext;
import diaspora.faction.diplomacy.TreatyType;
import diaspora.freight.FreightType;
import diaspora.freight.TradeItem;
import diaspora.game.RecoveryYellowPages;

import java.math.BigInteger;

/** 
 * Sell items exported by the local fleet to the remote fleet
 */
public class ExportRendezvousAction implements RendezvousAction {

	public void doRendezvous(Fleet localFleet, Fleet remoteFleet) {
	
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
		for (TradeItem item : localFleet.getExportsTo(remoteFleet)) {
			final long pricePerUnit = item.getPricePerUnit();
			long qty = item.getVolume();
			if (pricePerUnit == 0) {
				localFleet.getFreightStore().transferTo(
						item.getType(), item.getSubType(),
						qty, remoteFleet.getFreightStore());
				if (item.getType() == FreightType.SUPPLIES_FOREIGN_AID) {
					remoteFleet.getFaction().incForeignAid(BigInteger.valueOf(item.getVolume()), localFleet.getFaction());
				}
			}
			// sell item
			else {
				// The remote faction buys as many whole units as it can pay for.
				BigInteger qtyAfforded = remoteFleet.getFaction().getDrams().divide(
						BigInteger.valueOf(pricePerUnit));
				if (qtyAfforded.compareTo(BigInteger.valueOf(qty)) < 0) {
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
