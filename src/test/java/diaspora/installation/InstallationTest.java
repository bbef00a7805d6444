package diaspora.installation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import diaspora.BigLock;
import diaspora.DiasporaContext;
import diaspora.NewGame;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.member.Designation;
import diaspora.solar.object.fleet.member.FleetMember;
import diaspora.solar.object.fleet.member.MobileHullDesign;
import diaspora.solar.object.fleet.member.MobileHullDesignFactory;
import diaspora.hardpoint.Emplacement;
import diaspora.installation.equipment.EquipmentType;
import diaspora.solar.object.fleet.member.DefaultAttributeModel;

import java.util.EnumMap;
import java.util.LinkedList;
import java.util.concurrent.locks.ReentrantLock;

import org.junit.jupiter.api.Test;

class InstallationTest {

	@Test
	void shipyardBuildsAQueuedSkiffAndLaunchesItIntoItsFleet() throws Exception {
		DiasporaContext context = NewGame.start();
		FleetMember tender = StartedFleet.create(context, Designation.General);
		Fleet fleet = tender.getFleet();
		// A skiff as the ship design screen makes one: the starting designs outgrow the tender's yard.
		MobileHullDesign skiff = MobileHullDesignFactory.createMobileHullDesign("Test/Skiff", "Skiff", "Skiff", 2, 1.0, 0.0,
				0L, 0L, 10L, 2L, 0L, 0L, null, new EnumMap<EquipmentType, Integer>(EquipmentType.class), 0.0,
				new LinkedList<Emplacement>(), new DefaultAttributeModel(), Designation.Cargo);
		ReentrantLock lock = BigLock.getLock();
		lock.lock();
		try {
			tender.getShipyardModel().add(skiff.createHullConstruction(context.getUIDManager().obtainShipUID()));
		} finally {
			lock.unlock();
		}
		assertTrue(StartedFleet.runUntil(context, () -> fleet.getConstituents().size() == 2, 15000));
	}
}
