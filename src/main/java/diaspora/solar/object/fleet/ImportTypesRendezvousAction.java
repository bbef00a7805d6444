/*
 * Same flow as ImportRendezvousAction, but only exports whose freight type is in the configured
 * FreightTypeSet are bought. The free same-faction transfer of replenishments, spare parts and
 * munitions, and the Trade treaty check between factions, are unchanged.
 */
package diaspora.solar.object.fleet;

import diaspora.DiasporaContext;
import diaspora.faction.diplomacy.TreatyType;
import diaspora.freight.FreightType;
import diaspora.freight.FreightTypeSet;
import diaspora.freight.TradeItem;
import diaspora.game.RecoveryYellowPages;

import java.math.BigInteger;

/** 
 * Buy items of the given types exported by the remote fleet
 */
public class ImportTypesRendezvousAction implements RendezvousAction {
	/**
	 * Passed only to getExportsTo, so it limits purchases but not the free same-faction transfer
	 * that comes first.
	 */
	private final FreightTypeSet types;

	public ImportTypesRendezvousAction(FreightTypeSet types) {
		this.types = types;
	}

	public FreightTypeSet getTypes() { 
		return types;
	}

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

		for (TradeItem item : remoteFleet.getExportsTo(localFleet, types)) {
			final long pricePerUnit = item.getPricePerUnit();
			
			// no charge item
			if (pricePerUnit == 0) {
				remoteFleet.getFreightStore().transferTo(
						item.getType(), item.getSubType(),
						item.getVolume(), localFleet.getFreightStore());
				if (item.getType() == FreightType.SUPPLIES_FOREIGN_AID) {
					localFleet.getFaction().incForeignAid(BigInteger.valueOf(item.getVolume()), remoteFleet.getFaction());
				}
			}
			// transfer item
			else {
				BigInteger qtyAfforded = localFleet.getFaction().getDrams().divide(
						BigInteger.valueOf(pricePerUnit));
				long qty = 0;
				// The full volume is bought when affordable, otherwise the affordable count; e.g.
				// 1000 drams at 40 per unit affords 25, so an export of 30 units yields 25 at a
				// cost of 1000.
				if (qtyAfforded.compareTo(BigInteger.valueOf(item.getVolume())) >= 0) {
					qty = item.getVolume();
				}
				else {
					qty = qtyAfforded.longValue();
				}
				remoteFleet.getFreightStore().transferTo(
						item.getType(), item.getSubType(),
						qty, localFleet.getFreightStore());
				// BigInteger keeps quantity times price from overflowing a long; the buyer is
				// charged the negative product and the seller credited the same amount.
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
