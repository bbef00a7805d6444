/*
 * Tests how the resource zone manager records extraction. The first test builds a mining fleet by
 * hand in orbit of a ferrous metals belt. It runs the clock fast until raw ferrous metals reach
 * the fleet's freight, then reads the zone's activity. The second test calls extract directly to
 * show requests being clamped to a zone's daily maximum and to zero. It then saves the manager
 * through the nested Encoder and loads it through Decoder, checking that the activity record
 * survives.
 */
package diaspora.resource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import diaspora.BigLock;
import diaspora.DiasporaContext;
import diaspora.NewGame;
import diaspora.faction.Faction;
import diaspora.freight.FreightStore;
import diaspora.freight.FreightStoreLimitsUtil;
import diaspora.freight.FreightType;
import diaspora.galactic.generator.ResourceZoneInitialConfiguration;
import diaspora.galactic.generator.SystemResourceFieldInitialConfiguration;
import diaspora.game.AbstractDecoder10;
import diaspora.game.AbstractEncoder;
import diaspora.installation.factory.Factory;
import diaspora.installation.factory.FactoryType;
import diaspora.solar.ResourceBeltType;
import diaspora.solar.object.OrbitalResourceField;
import diaspora.solar.object.fleet.AbsoluteOrbitingConfiguration;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.FleetDescriptor;
import diaspora.solar.object.fleet.member.DefaultFleetMember;
import diaspora.solar.object.fleet.member.MobileHullDesign;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import org.junit.jupiter.api.Test;

class ResourceZoneManagerTest {

	@Test
	void aMinerInOrbitOfABeltExtractsItsMetalsAndTheZoneRecordsWhatWasTaken() throws Exception {
		DiasporaContext context = NewGame.start();
		Faction player = context.getFactionManager().getPlayerFaction();
		// A belt with a single ferrous metals zone; the fleet orbits this belt, so its miner draws
		// from this zone.
		OrbitalResourceField belt = new OrbitalResourceField(new SystemResourceFieldInitialConfiguration("belt", "Belt",
				ResourceBeltType.Inner, 1.0, 10.0, 4.0,
				List.of(new ResourceZoneInitialConfiguration("belt", ResourceType.METALS_FERROUS, 50, 10))));
		ResourceZone zone = belt.getResourceZone(ResourceType.METALS_FERROUS);
		Fleet fleet = new Fleet(new FleetDescriptor(context.getUIDManager().obtainFleetUID(), "Mining"));
		FreightStore store;
		ReentrantLock lock = BigLock.getLock();
		lock.lock();
		try {
			MobileHullDesign miner = null;
			// If several designs have type Miner, the last one wins; the player faction must have
			// at least one, or miner stays null.
			for (MobileHullDesign design : player.getShipDesignsList()) {
				if (design.getType().equals("Miner")) {
					miner = design;
				}
			}
			DefaultFleetMember member = miner.createDefaultFleetMember(context.getUIDManager().obtainShipUID(), player.createSkillModel());
			// The fleet is initialised before the member joins it. The member is initialised and
			// recovered only after it knows its fleet. Faction, unlimited freight limit and orbit
			// are set afterwards.
			fleet.init(context);
			member.setFleet(fleet);
			member.init(context);
			member.recover();
			fleet.setFaction(player);
			fleet.setFreightStoreLimitID(FreightStoreLimitsUtil.UNLIMITED);
			fleet.setOrbitingConfiguration(new AbsoluteOrbitingConfiguration(belt, 0L, 1L, 0d, 12d, 0d));
			store = fleet.getFreightStore();
			// Only Extraction factories are pointed at raw ferrous metals.
			for (Factory factory : member.getFactories()) {
				if (factory.getFactoryType() == FactoryType.Extraction) {
					factory.updateDesiredSpecialization(FreightType.RAW_METALS_FERROUS);
				}
			}
		} finally {
			lock.unlock();
		}
		// Before the clock has run, the manager holds no activity for this zone.
		assertNull(context.getResourceZoneManager().getRecoverableResourceZoneActivity().get(zone.getUID()));

		// 1 << 20 is 1048576, the clock rate while the test polls every 20 ms for at most 10
		// seconds of real time.
		context.getClock().setRate(1 << 20);
		context.getClock().release();
		long deadline = System.currentTimeMillis() + 10000;
		while (store.getLoad(FreightType.RAW_METALS_FERROUS) == 0 && System.currentTimeMillis() < deadline) {
			Thread.sleep(20);
		}
		// The clock is paused whether or not metals arrived in time; the assertion below catches a
		// timeout.
		context.getClock().pause();

		lock.lock();
		try {
			long mined = store.getLoad(FreightType.RAW_METALS_FERROUS);
			assertTrue(mined > 0);
			ResourceZoneActivity activity = context.getResourceZoneManager().getRecoverableResourceZoneActivity().get(zone.getUID());
			// A batch is taken from the zone when it starts, so the one under way is recorded too.
			assertTrue(activity.getExtracted() >= mined);
			assertTrue(activity.getCurrentExtractionRate() > 0);
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Test subclass that makes writeResourceZoneManager callable on an in-memory byte stream.
	 */
	static final class Encoder extends AbstractEncoder {
		Encoder(ByteArrayOutputStream out) {
			super(out, null);
		}

		void write(ResourceZoneManager manager) throws IOException {
			writeResourceZoneManager(manager);
		}
	}

	/**
	 * Reads back what Encoder wrote, from a copy of its bytes.
	 */
	static final class Decoder extends AbstractDecoder10 {
		Decoder(byte[] in) {
			super(new ByteArrayInputStream(in), null);
		}

		ResourceZoneManager read() throws IOException {
			return readResourceZoneManager();
		}
	}

	@Test
	void extractionIsBoundByTheZonesAbundanceAndItsRecordIsSavedWithTheGame() throws Exception {
		ResourceZone rich = new ResourceZone(new ResourceZoneInitialConfiguration("planet", ResourceType.WATER, 80, 2));
		ResourceZone poor = new ResourceZone(new ResourceZoneInitialConfiguration("planet", ResourceType.METALS_RARE, 10, 1));
		ResourceZoneManager manager = new ResourceZoneManager();
		// Let max be the rich zone's daily maximum. A request of max/4 is granted in full, 10*max
		// is cut to max, and -5 from the poor zone gives 0. The rich zone's total is then max +
		// max/4.
		long max = rich.getMaxDailyExtraction();
		assertEquals(max / 4, manager.extract(rich, max / 4));
		assertEquals(max, manager.extract(rich, 10 * max));
		assertEquals(0L, manager.extract(poor, -5L));

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new Encoder(out).write(manager);
		ResourceZoneManager loaded = new Decoder(out.toByteArray()).read();
		// The loaded manager is recovered, with a null argument, before its activity map is read.
		loaded.recover(null);

		Map<String, ResourceZoneActivity> activity = loaded.getRecoverableResourceZoneActivity();
		// Both zones have a record, including the poor one that yielded nothing.
		assertEquals(2, activity.size());
		assertEquals(max + max / 4, activity.get(rich.getUID()).getExtracted());
		// The rich zone's rate reads 1.0 after its last request was capped at the maximum; the
		// poor zone's reads 0.0.
		assertEquals(1.0, activity.get(rich.getUID()).getCurrentExtractionRate());
		assertEquals(0L, activity.get(poor.getUID()).getExtracted());
		assertEquals(0.0, activity.get(poor.getUID()).getCurrentExtractionRate());
	}
}
