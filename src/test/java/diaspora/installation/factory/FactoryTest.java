/*
 * Checks that a manufacturing fleet from StartedFleet gets fertilizer made from refined compounds
 * once the game clock runs and its chemicals factory is set to fertilizer. The freight and the
 * factory setting are changed while the shared lock from BigLock is held. The lock is released
 * before runUntil advances the clock.
 */
package diaspora.installation.factory;

import static org.junit.jupiter.api.Assertions.assertTrue;

import diaspora.BigLock;
import diaspora.DiasporaContext;
import diaspora.NewGame;
import diaspora.freight.FreightItem;
import diaspora.freight.FreightStore;
import diaspora.freight.FreightType;
import diaspora.installation.StartedFleet;
import diaspora.solar.object.fleet.member.Designation;
import diaspora.solar.object.fleet.member.FleetMember;

import java.util.concurrent.locks.ReentrantLock;

import org.junit.jupiter.api.Test;

class FactoryTest {

	@Test
	void chemicalFactoryTurnsRefinedInputIntoFertilizerAsTheClockRuns() throws Exception {
		DiasporaContext context = NewGame.start();
		FleetMember member = StartedFleet.create(context, Designation.Manufacturing);
		FreightStore store = member.getFleet().getFreightStore();
		ReentrantLock lock = BigLock.getLock();
		// The lock is released in finally, so a failing step inside still frees it before the
		// clock is run.
		lock.lock();
		try {
			store.addUpdate(new FreightItem(FreightType.REFINED_COMPOUNDS_ORGANIC, 100000));
			store.addUpdate(new FreightItem(FreightType.REFINED_COMPOUNDS_INORGANIC, 100000));
			// Only factories of type Chemicals are set to fertilizer; any others keep their
			// setting.
			for (Factory factory : member.getFactories()) {
				if (factory.getFactoryType() == FactoryType.Chemicals)
					factory.updateDesiredSpecialization(FreightType.CHEMICALS_FERTILIZER);
			}
		} finally {
			lock.unlock();
		}
		// Polls until some fertilizer is present, with 10000 as runUntil's limit. The organic
		// input must then be below the 100000 added, which shows it was used up.
		assertTrue(StartedFleet.runUntil(context, () -> store.getLoad(FreightType.CHEMICALS_FERTILIZER) > 0, 10000));
		assertTrue(store.getLoad(FreightType.REFINED_COMPOUNDS_ORGANIC) < 100000);
	}
}
