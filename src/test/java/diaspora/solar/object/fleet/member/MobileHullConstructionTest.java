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
import diaspora.hardpoint.Emplacement;
import diaspora.hardpoint.EmplacementType;
import diaspora.installation.InstallationShipyardModel;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.FleetDescriptor;

import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import org.junit.jupiter.api.Test;

class MobileHullConstructionTest {

	static MobileHullDesign design(Faction faction, String type) {
		for (MobileHullDesign design : faction.getShipDesignsList()) {
			if (design.getType().equals(type)) {
				return design;
			}
		}
		throw new AssertionError(type);
	}

	@Test
	void aTendersShipyardBuildsANewDesignAndLaunchesItIntoTheFleet() throws Exception {
		DiasporaContext context = NewGame.start();
		Faction player = context.getFactionManager().getPlayerFaction();
		Fleet fleet = new Fleet(new FleetDescriptor(context.getUIDManager().obtainFleetUID(), "Yard"));
		// The smallest hull, laid out as the ship design dialog does by default.
		MobileHullDesign scout = MobileHullDesignFactory.createMobileHullDesign(context.getUIDManager().obtainShipDesignUID(),
				"Scout", "S", 1, 1.0, 0.0, 0L, 0L, 10L, 5L, 1L, 0L, null, Map.of(),
				0.0, List.of(new Emplacement(EmplacementType.NovaEmission, 1, 1)), new DefaultAttributeModel(),
				Designation.Military);
		player.addShipDesign(scout);
		MobileHullConstruction order;
		ReentrantLock lock = BigLock.getLock();
		lock.lock();
		try {
			DefaultFleetMember tender = design(player, "Tender").createDefaultFleetMember(context.getUIDManager().obtainShipUID(),
					player.createSkillModel());
			fleet.init(context);
			tender.setFleet(fleet);
			tender.init(context);
			tender.recover();
			fleet.setFaction(player);
			fleet.setFreightStoreLimitID(FreightStoreLimitsUtil.UNLIMITED);
			FreightStore store = fleet.getFreightStore();
			for (FreightType type : FreightType.values()) {
				store.addUpdate(new FreightItem(type, store.getCapacity() / FreightType.values().length));
			}
			InstallationShipyardModel shipyard = tender.getShipyardModel();
			order = scout.createHullConstruction(context.getUIDManager().obtainShipUID());
			shipyard.add(order);
			assertTrue(order.getInstallationConstruction().isConstructionStarted());
			assertEquals(scout.getVolume(), shipyard.getShipyardLoad());
		} finally {
			lock.unlock();
		}

		context.getClock().setRate(1 << 20);
		context.getClock().release();
		long deadline = System.currentTimeMillis() + 15000;
		while (fleet.getConstituents().size() < 2 && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
		}
		context.getClock().pause();
		assertEquals(2, fleet.getConstituents().size());
		FleetMember built = fleet.getConstituents().get(1);
		assertEquals(order.getShipUID(), built.getUID());
		assertEquals("Scout", built.getType());
		assertEquals(scout.getVolume(), built.getVolume());
		assertEquals(Designation.Military, built.getDesignation());
	}
}
