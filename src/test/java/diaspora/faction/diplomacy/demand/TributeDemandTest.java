/*
 * Checks that the tribute rendezvous moves demanded freight from the player's fleet to an outcast
 * fleet and counts it against a tribute demand. One game started in the cluster is shared by both
 * tests through static fields set once in startInCluster, with its clock paused. Each test adds
 * its own demand through demand(...) on a different carried type, carried(0) or carried(1), so a
 * demand one test leaves owed never matches the type the other delivers.
 */
package diaspora.faction.diplomacy.demand;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import diaspora.DiasporaContext;
import diaspora.NewGame;
import diaspora.faction.Faction;
import diaspora.faction.Group;
import diaspora.freight.FreightType;
import diaspora.solar.object.fleet.DeliverTributeRendezvousAction;
import diaspora.solar.object.fleet.Fleet;

import java.math.BigInteger;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class TributeDemandTest {

	private static DiasporaContext context;
	private static Faction player;
	private static Fleet playerFleet;
	/**
	 * The outcast fleet and its owning faction are always set together, so they stay a matching
	 * pair; both stay null if no outcast faction has a fleet.
	 */
	private static Faction outcast;
	private static Fleet outcastFleet;

	@BeforeAll
	static void startInCluster() throws Exception {
		context = NewGame.startInCluster();
		// Held still, so that no fleet trades or uses up freight meanwhile.
		context.getClock().pause();
		player = context.getFactionManager().getPlayerFaction();
		playerFleet = player.getFleetsList().get(0);
		// Scans every fleet of every outcast faction and keeps the one with the most free hold.
		// The strict > keeps the first fleet found on ties, and the null check lets the first
		// fleet seen start the comparison.
		for (Faction faction : context.getFactionManager().getFactions())
			if (faction.getGroup() == Group.Outcast)
				for (Fleet fleet : faction.getFleetsList())
					if (outcastFleet == null || fleet.getFreightStore().getAvailableCapacity() > outcastFleet.getFreightStore().getAvailableCapacity()) {
						outcast = faction;
						outcastFleet = fleet;
					}
	}

	/**
	 * A products type the player's fleet set out with.
	 */
	private static FreightType carried(int skip) {
		// Returns the (skip+1)-th type, in FreightType.values() order, that the player's fleet
		// holds. Because of &&, skip is counted down only for carried types: with loads on A and
		// C, carried(1) skips A (skip 1 → 0) and returns C. Returns null if fewer types are
		// carried.
		for (FreightType type : FreightType.values())
			if (playerFleet.getFreightStore().getLoad(type) > 0 && skip-- == 0)
				return type;
		return null;
	}

	private static FactionDemand demand(FreightType type, long quantity) {
		long now = context.getClock().getTimeInMillans();
		// The deadline is now + 1L << 34 = 17179869184 clock units, far past anything the paused
		// clock reaches during the tests.
		FactionDemand demand = new FactionDemand(context, 0, now, now + (1L << 34), outcast,
				new TributeFactionDemandModel(type, BigInteger.valueOf(quantity), BigInteger.valueOf(quantity)), null, null);
		// Registering on the player is what lets getTributeDemand(outcast, type) find it and lets
		// the rendezvous settle it.
		player.addDemand(demand);
		return demand;
	}

	@Test
	void deliveringTheTributeMovesTheFreightAndMeetsTheDemand() {
		FreightType type = carried(0);
		long load = playerFleet.getFreightStore().getLoad(type);
		long received = outcastFleet.getFreightStore().getLoad(type);
		FactionDemand demand = demand(type, 1);
		// The lookup by (outcast, type) must return this demand before delivery, or the later null
		// check would prove nothing.
		assertSame(demand, player.getTributeDemand(outcast, type));

		new DeliverTributeRendezvousAction().doRendezvous(playerFleet, outcastFleet);

		// Exactly the one unit demanded moves: one less for the player, one more for the outcast.
		// Meeting the full quantity drops the demand from both the list and the lookup.
		assertEquals(load - 1, playerFleet.getFreightStore().getLoad(type));
		assertEquals(received + 1, outcastFleet.getFreightStore().getLoad(type));
		assertFalse(player.getDemandsList().contains(demand));
		assertEquals(null, player.getTributeDemand(outcast, type));
	}

	@Test
	void aPartDeliveryLeavesTheRestOwed() {
		FreightType type = carried(1);
		long load = playerFleet.getFreightStore().getLoad(type);
		// Precondition: the outcast hold has room for the whole load, so only what the player
		// carries bounds the delivery.
		assertTrue(outcastFleet.getFreightStore().getAvailableCapacity() > load);
		// The demand exceeds the load by 5. For example, a load of 20 gives a demand of 25; all 20
		// are handed over and 5 stay owed.
		FactionDemand demand = demand(type, load + 5);

		new DeliverTributeRendezvousAction().doRendezvous(playerFleet, outcastFleet);

		assertEquals(0, playerFleet.getFreightStore().getLoad(type));
		TributeFactionDemandModel model = (TributeFactionDemandModel) demand.getModel();
		assertEquals(BigInteger.valueOf(5), model.getRemainingQuantity());
		// The message is passed as the failure text, so a mismatch shows the actual wording.
		assertTrue(model.getMessage().endsWith("(5 remaining)"), model.getMessage());
		assertNotNull(player.getTributeDemand(outcast, type));
	}
}
