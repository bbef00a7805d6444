/*
 * Covers installations from design through to a running shipyard. Two tests use a one-ship
 * StartedFleet. One queues a small custom hull in the tender's shipyard and runs the clock until
 * the fleet holds the launched ship. The other shows that the shipyard throws, and stays empty,
 * for a hull larger than its specified capacity. The third test sets module counts of each kind on
 * an InstallationDesign and checks which sub-models and factories createInstallation makes from
 * them.
 */
package diaspora.installation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import diaspora.BigLock;
import diaspora.DiasporaContext;
import diaspora.NewGame;
import diaspora.hardpoint.Emplacement;
import diaspora.installation.equipment.EquipmentDesign;
import diaspora.installation.equipment.EquipmentType;
import diaspora.installation.factory.FactoryDesign;
import diaspora.installation.factory.FactoryType;
import diaspora.installation.research.FacilityDesign;
import diaspora.installation.research.FacilityType;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.member.DefaultAttributeModel;
import diaspora.solar.object.fleet.member.Designation;
import diaspora.solar.object.fleet.member.FleetMember;
import diaspora.solar.object.fleet.member.MobileHullDesign;
import diaspora.solar.object.fleet.member.MobileHullDesignFactory;

import java.util.EnumMap;
import java.util.LinkedList;
import java.util.List;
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
		// The shipyard queue is changed only under the big lock; building and launching happen
		// later, as the game clock runs.
		ReentrantLock lock = BigLock.getLock();
		lock.lock();
		try {
			tender.getShipyardModel().add(skiff.createHullConstruction(context.getUIDManager().obtainShipUID()));
		} finally {
			lock.unlock();
		}
		// The fleet starts with only the tender, so two constituents mean the skiff was built and
		// launched; runUntil gives up after 15000 ms.
		assertTrue(StartedFleet.runUntil(context, () -> fleet.getConstituents().size() == 2, 15000));
	}

	@Test
	void shipyardRefusesAHullLargerThanItsSpecifiedCapacity() throws Exception {
		DiasporaContext context = NewGame.start();
		FleetMember tender = StartedFleet.create(context, Designation.General);
		InstallationShipyardModel shipyard = tender.getShipyardModel();
		// Takes the first player design whose volume exceeds the yard's specified capacity; get()
		// fails the test if no such design exists.
		MobileHullDesign frigate = context.getFactionManager().getPlayerFaction().getShipDesignsList().stream()
				.filter(d -> d.getVolume() > shipyard.getSpecifiedShipyardCapacity()).findFirst().get();
		assertThrows(InstallationShipyardOverflowException.class,
				() -> shipyard.add(frigate.createHullConstruction(context.getUIDManager().obtainShipUID())));
		// The refused hull leaves nothing queued.
		assertTrue(shipyard.getContents().isEmpty());
	}

	@Test
	void designSpecifiesEachModuleTypeAndVacantFittingsCreateNothing() {
		InstallationDesign design = new InstallationDesign();
		design.setCargoModules(30);
		design.setVacantRealEstateModules(5);
		design.setFactoryDesigns(new LinkedList<FactoryDesign>(List.of(new FactoryDesign(FactoryType.Refinery, 10),
				new FactoryDesign(FactoryType.Vacant, 7))));
		design.setFacilityDesigns(new LinkedList<FacilityDesign>(List.of(new FacilityDesign(FacilityType.Vacant, 4))));
		design.addEquipmentDesign(new EquipmentDesign(EquipmentType.Armour, 6));
		// Real estate sums every module count, vacant ones included: 30 cargo + 5 vacant + 10
		// refinery + 7 vacant factory + 4 vacant facility + 6 armour = 62.
		assertEquals(62, design.getRealEstateModules());

		Installation installation = design.createInstallation();
		assertEquals(30, installation.getCargoBayModel().getSpecifiedModules());
		// Industrial modules count both factory designs, 10 + 7 = 17.
		assertEquals(17, installation.getIndustrialModel().getSpecifiedModules());
		// Only the Refinery becomes a factory; the vacant design adds modules but no factory.
		assertEquals(1, installation.getIndustrialModel().getFactories().size());
		assertEquals(10, installation.getIndustrialModel().getFactories().get(0).getSpecifiedModules());
		assertEquals(4, installation.getResearchModel().getSpecifiedModules());
		// The vacant facility design gives research 4 modules and no facility.
		assertTrue(installation.getResearchModel().getFacilities().isEmpty());
		assertEquals(6, installation.getEquipmentBayModel().getSpecifiedModules());
		// The total leaves out the 5 vacant real-estate modules: 62 − 5 = 57, which is 30 + 17 + 4
		// + 6.
		assertEquals(57, installation.getTotalSpecifiedModules());
	}
}
