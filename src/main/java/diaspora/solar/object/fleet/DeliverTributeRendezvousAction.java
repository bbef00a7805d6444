/*
 * Hands tribute from one fleet to another at a rendezvous. For each item the acting fleet offers
 * against its faction's tribute demands on the other faction, the goods move between the two
 * freight stores and the matching demand is reduced. The demand is removed once decrementQuantity
 * reports it as met.
 */
package diaspora.solar.object.fleet;

import diaspora.DiasporaContext;
import diaspora.faction.diplomacy.demand.FactionDemand;
import diaspora.faction.diplomacy.demand.TributeFactionDemandModel;
import diaspora.freight.TradeItem;
import diaspora.game.RecoveryYellowPages;

import java.math.BigInteger;
import java.util.Iterator;
import java.util.Map;

public class DeliverTributeRendezvousAction implements RendezvousAction {

	public void doRendezvous(Fleet actor, Fleet other) {
        Map bDemands = actor.getFaction().getTributeDemands(other.getFaction());
        // With no demands there is nothing to deliver, so getTributeFor is never asked.
        if(bDemands.size()==0)
            return;
        for(Iterator<TradeItem> i = actor.getTributeFor(other, bDemands).iterator(); i.hasNext(); ){
            TradeItem ti = i.next();
            long quantity = ti.getVolume();
            FactionDemand fd = (FactionDemand) bDemands.get(ti.getType());
            // An item whose type has no demand entry is skipped and stays in the actor's store.
            if(fd!=null){
                actor.getFreightStore().transferTo(ti.getType(), ti.getSubType(), quantity, other.getFreightStore());
                if(((TributeFactionDemandModel)fd.getModel()).decrementQuantity(BigInteger.valueOf(quantity))){
                    actor.getFaction().removeDemand(fd);
                }
            }
        }
    }

	public void recover(DiasporaContext context, RecoveryYellowPages recoveryPages) {
	}

	public void inhabitantTick() {
	}
	
}
