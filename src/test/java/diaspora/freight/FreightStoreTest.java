/*
 * Tests FreightStore capacity and per-type limits, exports between fleets of one faction, foreign
 * sale pricing, alerts and dumping by subtype. The package-visible fleet(...) helper builds a
 * one-ship player fleet under the BigLock and binds it to a named limit set; MarketViewPanelTest
 * and SetFreightStoreLimitsDialogTest reuse it. Tests that call the helper start a new game, while
 * the rest build a FreightStore directly from hand-set FreightStoreLimits and items.
 */
package diaspora.freight;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import diaspora.BigLock;
import diaspora.DiasporaContext;
import diaspora.NewGame;
import diaspora.faction.Faction;
import diaspora.solar.object.fleet.ExportRendezvousAction;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.FleetDescriptor;
import diaspora.solar.object.fleet.member.DefaultFleetMember;
import diaspora.solar.object.fleet.member.Designation;
import diaspora.solar.object.fleet.member.MobileHullDesign;

import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import org.junit.jupiter.api.Test;

class FreightStoreTest {

	/**
	 * A player fleet of one ship of the first starting design of the designation, built as the
	 * initial fleet is.
	 */
	static Fleet fleet(DiasporaContext context, Designation designation, String limitsID) {
		Faction player = context.getFactionManager().getPlayerFaction();
		// The lock is held for the whole build and released in finally, including when no design
		// matches and the AssertionError follows.
		ReentrantLock lock = BigLock.getLock();
		lock.lock();
		try {
			// The first design in the player's list with the designation wins, even if several
			// match.
			for (MobileHullDesign design : player.getShipDesignsList()) {
				if (design.getDesignation() == designation) {
					DefaultFleetMember member = design.createDefaultFleetMember(context.getUIDManager().obtainShipUID(),
							player.createSkillModel());
					Fleet fleet = new Fleet(new FleetDescriptor(context.getUIDManager().obtainFleetUID(), designation.toString()));
					// The fleet is initialised with the context first; the member is attached to
					// it before its own init, then recovered.
					fleet.init(context);
					member.setFleet(fleet);
					member.init(context);
					member.recover();
					fleet.setFaction(player);
					// The ID picks which of the player faction's named limit sets the fleet's
					// store follows.
					fleet.setFreightStoreLimitID(limitsID);
					return fleet;
				}
			}
		} finally {
			lock.unlock();
		}
		throw new AssertionError("no starting design of designation " + designation);
	}

	@Test
	void cargoOfAFreighterIsBoundByItsHoldAndTheSeedLimits() throws Exception {
		DiasporaContext context = NewGame.start();
		FreightStore store = fleet(context, Designation.Cargo, FreightStoreLimitsUtil.SEED).getFreightStore();

		long capacity = store.getCapacity();
		// Every Cargo design of the player is checked, not just the first, so all must share this
		// hold size.
		for (MobileHullDesign design : context.getFactionManager().getPlayerFaction().getShipDesignsList()) {
			if (design.getDesignation() == Designation.Cargo) {
				assertEquals(design.getCargoCapacity(), capacity);
			}
		}
		// Offering a whole hold of tools shows the cap: addUpdate returns what was taken, which
		// equals the seed limit for tools.
		FreightItem item = new FreightItem(FreightType.PRODUCTS_TOOLS, capacity);
		long tools = store.addUpdate(item);
		assertEquals(store.getLimit(FreightType.PRODUCTS_TOOLS).longValue(), tools);
		// What the store could not take stays in the item, as factories holding output expect.
		assertEquals(capacity - tools, item.getVolume());
		// Water fills what tools left. For example, capacity 1000 and tools 300 take 700 water, so
		// the load reaches 1000.
		long water = store.addUpdate(new FreightItem(FreightType.RAW_WATER, capacity));
		assertEquals(capacity - tools, water);
		assertEquals(capacity, store.getLoad());
		// With the hold full, no type has room left, here ferrous metals.
		assertEquals(0L, store.getAvailableCapacity(FreightType.RAW_METALS_FERROUS));

		// dump returns the amount removed; freeing 500 from a full hold leaves exactly 500
		// available.
		assertEquals(500L, store.dump(FreightType.RAW_WATER, 500L));
		assertEquals(500L, store.getAvailableCapacity());
	}

	@Test
	void aHubExportsItsSurplusToAFleetOfTheSameFactionUpToWhatThatFleetImports() throws Exception {
		DiasporaContext context = NewGame.start();
		// Two Cargo fleets of the same faction that differ only in their limit set, hub or seed.
		Fleet hub = fleet(context, Designation.Cargo, FreightStoreLimitsUtil.HUB);
		Fleet seed = fleet(context, Designation.Cargo, FreightStoreLimitsUtil.SEED);
		FreightStore from = hub.getFreightStore();
		FreightStore to = seed.getFreightStore();
		// held is what the hub accepted of a full hold of tools, which may be less than capacity.
		long held = from.addUpdate(new FreightItem(FreightType.PRODUCTS_TOOLS, from.getCapacity()));
		long surplus = from.getExportAmount(FreightType.PRODUCTS_TOOLS);
		long wanted = to.getImportAmount(FreightType.PRODUCTS_TOOLS);
		// The hub's surplus is half of what it holds, within 1 for rounding.
		assertEquals(held / 2, surplus, 1L);
		assertTrue(wanted > 0);
		// Water is neither exported by the hub beyond its half nor imported by a seed fleet.
		from.addUpdate(new FreightItem(FreightType.RAW_WATER, from.getCapacity()));

		new ExportRendezvousAction().doRendezvous(hub, seed);

		// The transfer is bounded by both sides. For example, a surplus of 250 and a wish of 100
		// move 100, leaving the hub held − 100.
		long moved = Math.min(surplus, wanted);
		assertEquals(moved, to.getLoad(FreightType.PRODUCTS_TOOLS));
		assertEquals(held - moved, from.getLoad(FreightType.PRODUCTS_TOOLS));
		assertEquals(0L, to.getLoad(FreightType.RAW_WATER));
	}

	@Test
	void foreignSalesHappenAtTheAskWhenTheBidCoversItAndThePlayerNeverSellsUnpriced() {
		// The seller may export all three types from zero, and the buyer imports them up to the
		// full BP threshold with an import price of 10. The seller asks 8 for alloys and 12 for
		// plastics, and leaves soil without an ask.
		FreightStoreLimits sellerLimits = new FreightStoreLimits();
		FreightStoreLimits buyerLimits = new FreightStoreLimits();
		for (FreightType type : new FreightType[] { FreightType.MATERIALS_ALLOYS, FreightType.MATERIALS_PLASTICS,
				FreightType.MATERIALS_SOIL }) {
			sellerLimits.setBPExportThreshold(type, 0);
			buyerLimits.setBPImportThreshold(type, FreightStoreLimits.BP);
			buyerLimits.setLimitPrices(type, 10L, null);
		}
		sellerLimits.setLimitPrices(FreightType.MATERIALS_ALLOYS, null, 8L);
		sellerLimits.setLimitPrices(FreightType.MATERIALS_PLASTICS, null, 12L);
		// The seller holds 100 of each type in a hold of 1000; the buyer's empty hold of 60 bounds
		// each sale.
		FreightStore seller = new FreightStore("seller", 1000L, sellerLimits, List.of(
				new FreightItem(FreightType.MATERIALS_ALLOYS, 100L), new FreightItem(FreightType.MATERIALS_PLASTICS, 100L),
				new FreightItem(FreightType.MATERIALS_SOIL, 100L)));
		FreightStore buyer = new FreightStore("buyer", 60L, buyerLimits, List.of());

		// For the player (true), only alloys sell: their ask of 8 is covered by the bid of 10,
		// while plastics at 12 are not and soil has no ask. The sale is at the ask, 8, for the
		// buyer's 60.
		List<TradeItem> byPlayer = seller.getExportsToForeign(buyer, true);
		assertEquals(1, byPlayer.size());
		assertEquals(FreightType.MATERIALS_ALLOYS, byPlayer.get(0).getType());
		assertEquals(8L, byPlayer.get(0).getPricePerUnit());
		assertEquals(60L, byPlayer.get(0).getVolume());

		// For the AI (false), two sales result, and the second is soil at the buyer's price of 10
		// despite having no ask.
		List<TradeItem> byAI = seller.getExportsToForeign(buyer, false);
		assertEquals(2, byAI.size());
		assertEquals(FreightType.MATERIALS_SOIL, byAI.get(1).getType());
		assertEquals(10L, byAI.get(1).getPricePerUnit());
		// The buyer's hold of 60 bounds each sale.
		assertEquals(60L, byAI.get(1).getVolume());
	}

	@Test
	void alertsRaiseBelowTheThresholdAndArePacifiedOnRequest() {
		FreightStoreLimits limits = new FreightStoreLimits();
		// The asserts below place the alert threshold of this 1000-unit store at 50 units: empty
		// and 49 are alerted, while 50 is not.
		limits.setBPLimit(FreightType.SUPPLIES_FOREIGN_AID, FreightStoreLimits.BP / 10);
		limits.setBPAlertThreshold(FreightType.SUPPLIES_FOREIGN_AID, FreightStoreLimits.BP / 2);
		FreightStore store = new FreightStore("store", 1000L, limits, List.of());
		assertTrue(store.isAlerted(FreightType.SUPPLIES_FOREIGN_AID));
		store.addUpdate(new FreightItem(FreightType.SUPPLIES_FOREIGN_AID, 50L));
		assertTrue(!store.isAlerted(FreightType.SUPPLIES_FOREIGN_AID));
		store.dump(FreightType.SUPPLIES_FOREIGN_AID, 1L);
		assertTrue(store.isAlerted(FreightType.SUPPLIES_FOREIGN_AID));
		// Pacifying the store silences the alert even though 49 is still below the threshold.
		store.setAlertsPacified(true);
		assertTrue(!store.isAlerted(FreightType.SUPPLIES_FOREIGN_AID));
	}

	@Test
	void dumpingALotThrowsAwayFreightOfItsSubtypeOnly() {
		// Two water items that differ only in their subtype.
		FreightStore store = new FreightStore("store", 1000L, new FreightStoreLimits(), List.of(
				new FreightItem(FreightType.RAW_WATER, new RawResourceFreightSubType(1), 100L),
				new FreightItem(FreightType.RAW_WATER, new RawResourceFreightSubType(2), 100L)));
		// The dump asks for 150 of subtype 2 but only 100 exist, so 100 are removed and subtype 1
		// is untouched.
		assertEquals(100L, store.dump(FreightType.RAW_WATER, new RawResourceFreightSubType(2), 150L));
		assertEquals(1, store.getItems().size());
		// The subtype check relies on value equality, since a fresh RawResourceFreightSubType(1)
		// is compared.
		assertEquals(new RawResourceFreightSubType(1), store.getItems().get(0).getSubType());
		assertEquals(100L, store.getItems().get(0).getVolume());
	}
}
