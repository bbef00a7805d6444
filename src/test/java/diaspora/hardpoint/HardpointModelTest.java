/*
 * Checks that deleting a sensor mounting which is still waiting for materials neither refunds
 * materials nor later consumes materials that arrive after the deletion. The ship's store is first
 * emptied of the mounting's material, so construction starts with none to take.
 */
package diaspora.hardpoint;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import diaspora.DiasporaContext;
import diaspora.NewGame;
import diaspora.freight.FreightItem;
import diaspora.freight.FreightStore;
import diaspora.freight.FreightType;
import diaspora.installation.StartedFleet;
import diaspora.solar.object.fleet.member.Designation;
import diaspora.solar.object.fleet.member.FleetMember;

import java.util.concurrent.CountDownLatch;

import org.junit.jupiter.api.Test;

class HardpointModelTest {

	@Test
	void aMountingDeletedWhileWaitingForMaterialsGivesNothingBackAndTakesNothingLater() throws Exception {
		DiasporaContext context = NewGame.start();
		FleetMember ship = StartedFleet.create(context, Designation.Cargo);
		FreightStore store = ship.getFreightStore();
		HardpointModel mounting = new HardpointModel(new Emplacement(EmplacementType.Sensor, 1, 1), HardpointStatus.Pending);
		FreightType material = mounting.getEmplacement().getMaterials().getType();
		NewGame.locked(() -> {
			store.dump(material, store.getLoad(material));
			ship.getHardpoints().add(mounting);
			mounting.initializeConstruction();
			ship.getHardpoints().deconstruct(mounting);
		});
		// A load of 0 after deletion shows that nothing was given back, since nothing had been
		// taken.
		assertEquals(0L, store.getLoad(material));

		// Materials that arrive after the deletion stay in the store once its retry would have come.
		NewGame.locked(() -> store.addUpdate(new FreightItem(material, 1L)));
		CountDownLatch retried = new CountDownLatch(1);
		// The latch opens once a task scheduled 6000 ms out has run; runUntil drives the clock
		// fast until then and gives up after 20000 ms.
		context.getTaskManager().scheduleReal(retried::countDown, 6000L);
		assertTrue(StartedFleet.runUntil(context, () -> retried.getCount() == 0, 20000L));
		// The one unit added after the deletion is still in the store, so the abandoned
		// construction did not take it.
		assertEquals(1L, store.getLoad(material));
	}
}
