/*
 * Builds a player fleet by hand under the BigLock: a Tender ship plus an Outpost structure, with
 * every freight type stocked in a store given the UNLIMITED limits. It then runs the clock at a
 * high rate and checks that the structure's real-estate modules grow within ten seconds of wall
 * time.
 */
package diaspora.solar.object.fleet.member;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import diaspora.BigLock;
import diaspora.DiasporaContext;
import diaspora.NewGame;
import diaspora.faction.Faction;
import diaspora.freight.FreightItem;
import diaspora.freight.FreightStore;
import diaspora.freight.FreightStoreLimitsUtil;
import diaspora.freight.FreightType;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.FleetDescriptor;

import java.util.concurrent.locks.ReentrantLock;

import org.junit.jupiter.api.Test;

class StaticHullDesignTest {

	@Test
	void aStructureAddedToAFleetIsBuiltUpFromTheFleetsStores() throws Exception {
		DiasporaContext context = NewGame.start();
		Faction player = context.getFactionManager().getPlayerFaction();
		Fleet fleet = new Fleet(new FleetDescriptor(context.getUIDManager().obtainFleetUID(), "Station"));
		StaticHullDesign outpost = null;
		// Keeps the last design whose type class is "Outpost"; if there is none, outpost stays
		// null and the createDefaultFleetMember call below fails.
		for (StaticHullDesign design : player.getStructureDesignsList()) {
			if (design.getTypeClass().equals("Outpost")) {
				outpost = design;
			}
		}
		DefaultFleetMember station;
		ReentrantLock lock = BigLock.getLock();
		lock.lock();
		try {
			DefaultFleetMember tender = null;
			// Likewise keeps the last "Tender" design, so the fleet holds a ship before the
			// station joins it.
			for (MobileHullDesign design : player.getShipDesignsList()) {
				if (design.getType().equals("Tender")) {
					tender = design.createDefaultFleetMember(context.getUIDManager().obtainShipUID(), player.createSkillModel());
				}
			}
			fleet.init(context);
			tender.setFleet(fleet);
			tender.init(context);
			tender.recover();
			fleet.setFaction(player);
			fleet.setFreightStoreLimitID(FreightStoreLimitsUtil.UNLIMITED);
			FreightStore store = fleet.getFreightStore();
			for (FreightType type : FreightType.values()) {
				// Each type gets an equal share of capacity, e.g. a capacity of 1000 over 20 types
				// gives 50 of each, and integer division drops any remainder.
				store.addUpdate(new FreightItem(type, store.getCapacity() / FreightType.values().length));
			}
			// As the add structure dialog does for a station.
			station = outpost.createDefaultFleetMember(context.getUIDManager().obtainShipUID(), player.createSkillModel(), null, false);
			station.init(context);
			station.setFleet(fleet);
			station.recover();
		} finally {
			lock.unlock();
		}
		// Two constituents: the tender and the station.
		assertEquals(2, fleet.getConstituents().size());
		assertEquals(Designation.General, station.getDesignation());
		long start = station.getHullModel().getInstallation().getRealEstateModel().getModules();

		// 1 << 20 is 1048576, the clock rate while the loop below polls.
		context.getClock().setRate(1 << 20);
		context.getClock().release();
		// Polls every 50 ms until the module count changes or 10000 ms of wall time pass, then
		// pauses the clock so the final read sees no further growth.
		long deadline = System.currentTimeMillis() + 10000;
		while (station.getHullModel().getInstallation().getRealEstateModel().getModules() == start
				&& System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
		}
		context.getClock().pause();
		assertTrue(station.getHullModel().getInstallation().getRealEstateModel().getModules() > start);
	}
}
