/*
 * Lets a local fleet take what a remote fleet exports to it. Same-faction fleets first hand over
 * replenishments, spare parts and munitions for free; different factions need an active Trade
 * treaty, or nothing happens. Each export then moves free if priced zero, or as many units as the
 * local faction's drams cover.
 */
package diaspora.solar.object.fleet;

import diaspora.DiasporaContext;
import diaspora.faction.diplomacy.TreatyType;
import diaspora.freight.FreightType;
import diaspora.freight.TradeItem;
import diaspora.game.RecoveryYellowPages;

import java.math.BigInteger;

/** 
 * Buy items exported by the remote fleet
 */
public class ImportRendezvousAction implements RendezvousAction {

	public void doRendezvous(Fleet localFleet, Fleet remoteFleet) {
	
		if (localFleet.getFaction() == remoteFleet.getFaction()) {
			// free transfer replenishments / spare parts / munitions to local ...
			localFleet.acquireReplenishments(remoteFleet.getFreightStore());
			localFleet.acquireSpareParts(remoteFleet.getFreightStore());
			localFleet.acquireMunitions(remoteFleet.getFreightStore());
		}
		else {
			if (!localFleet.getFaction().getRelationTo(remoteFleet.getFaction()).isActiveTreaty(TreatyType.Trade)) {
				return; 
			}
		}
		for (TradeItem item : remoteFleet.getExportsTo(localFleet)) {
			final long pricePerUnit = item.getPricePerUnit();
			long qty = item.getVolume();
			if (pricePerUnit == 0) {
				remoteFleet.getFreightStore().transferTo(
						item.getType(), item.getSubType(),
						qty, localFleet.getFreightStore());
				// Free foreign aid is also recorded on the local faction as aid received from the
				// remote faction.
				if (item.getType() == FreightType.SUPPLIES_FOREIGN_AID) {
					localFleet.getFaction().incForeignAid(BigInteger.valueOf(item.getVolume()), remoteFleet.getFaction());
				}
			}
			// buy item
			else {
				// Integer division rounds down: with 250 drams and a price of 30 only 8 units are
				// affordable, so an export of 12 is cut to 8 and 240 drams go from buyer to
				// seller.
				BigInteger qtyAfforded = localFleet.getFaction().getDrams().divide(
						BigInteger.valueOf(pricePerUnit));
				if (qtyAfforded.compareTo(BigInteger.valueOf(qty)) < 0) {
					qty = qtyAfforded.longValue();
				}
				remoteFleet.getFreightStore().transferTo(
						item.getType(), item.getSubType(),
						qty, localFleet.getFreightStore());
				localFleet.getFaction().incTradingDrams(
						BigInteger.valueOf(qty).multiply(
								BigInteger.valueOf(-pricePerUnit)), 
								remoteFleet.getFaction());
				remoteFleet.getFaction().incTradingDrams(
						BigInteger.valueOf(qty).multiply(
								BigInteger.valueOf(pricePerUnit)),
								localFleet.getFaction());				
			}			
		}
	}

	public void recover(DiasporaContext context, RecoveryYellowPages recoveryYP) { 
		
	}

	public void inhabitantTick() {
	}
}
