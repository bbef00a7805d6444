package diaspora.solar.object.fleet;

import static diaspora.NewGame.locked;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import diaspora.DiasporaContext;
import diaspora.NewGame;
import diaspora.freight.FreightType;
import diaspora.freight.Manifest;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The rendezvous actions between two fleets of the player, run by the fleet's rendezvous task.
 */
class RendezvousActionTest {

	/**
	 * One game runs the four rendezvous in turn. Each step's expected counts start from the
	 * inhabitants the step before left behind, so the steps cannot be reordered.
	 */
	@Test
	void freightAndPeopleMoveBetweenTheFleets() throws Exception {
		DiasporaContext context = NewGame.startInCluster();
		Fleet fleet = context.getFactionManager().getPlayerFaction().getFleetsList().get(0);
		// The fleet must have a system and an orbit before a fleet is split off it.
		NewGame.await(() -> fleet.getSolarModel() != null && fleet.getOrbiting() != null);
		// The tasks awaited below move only while the clock runs, and it is released only if
		// paused.
		if (context.getClock().isPaused())
			context.getClock().release();
		Fleet other = NewGame.splitOff(context, fleet);
		// Half the fleet's replenishments go over to the other fleet.
		FreightType type = FreightType.SUPPLIES_REPLENISHMENTS;
		long before = other.getFreightStore().getLoad(type);
		// Integer halving turns a load of 1 into 0, which the moved > 0 check below rejects.
		long moved = fleet.getFreightStore().getLoad(type) / 2;
		Manifest out = new Manifest();
		out.setVolume(type, moved);
		locked(() -> fleet.rendezvous(other, new FreightRendezvousAction(null, out)));
		// A fleet whose task has cleared counts as done, as does one whose task is terminal.
		NewGame.await(() -> fleet.getTask() == null || fleet.getTask().isTerminal());
		assertTrue(moved > 0);
		assertEquals(before + moved, other.getFreightStore().getLoad(type));

		// The other fleet takes on a hundred men and women aged thirty.
		long people = fleet.getTotalInhabitants();
		locked(() -> other.rendezvous(fleet, new ImmigrateRendezvousAction(List.of(new InhabitantDatum(30, 100, 100)))));
		NewGame.await(() -> other.getTask() == null || other.getTask().isTerminal());
		// The other fleet starts with no one aboard, so 100 men and 100 women make 200.
		assertEquals(200, other.getTotalInhabitants());
		assertEquals(people - 200, fleet.getTotalInhabitants());

		// The fleet sends fifty men and fifty women aged forty over to the other fleet.
		locked(() -> fleet.rendezvous(other, new EmigrateRendezvousAction(List.of(new InhabitantDatum(40, 50, 50)))));
		NewGame.await(() -> fleet.getTask() == null || fleet.getTask().isTerminal());
		// 200 plus the 50 men and 50 women of the emigration make 300.
		assertEquals(300, other.getTotalInhabitants());
		assertEquals(people - 300, fleet.getTotalInhabitants());

		// Stocked for ten days, the other fleet takes on some of the fleet's thirty-year-olds and no one else; it
		// sends none back to the fleet, which its members' accommodation cannot hold.
		locked(() -> other.setReplenishments(other.getTotalInhabitants() * 10L));
		// With 300 aboard, the other fleet has just been stocked with 3000 replenishments, ten per
		// head.
		locked(() -> other.rendezvous(fleet, new TransferLimitedPassengersRendezvousAction(30, 30)));
		NewGame.await(() -> other.getTask() == null || other.getTask().isTerminal());
		// More than the 200 thirty-year-olds it already held means some came over.
		assertTrue(other.getMaleInhabitants()[30] + other.getFemaleInhabitants()[30] > 200);
		// The forty-year-olds staying at 100 shows none were sent back.
		assertEquals(100, other.getMaleInhabitants()[40] + other.getFemaleInhabitants()[40]);
		assertTrue(fleet.getMaleInhabitants()[30] >= 0 && fleet.getFemaleInhabitants()[30] >= 0);
		// Every transfer only moves people, so the two fleets together still hold the starting
		// total.
		assertEquals(people, fleet.getTotalInhabitants() + other.getTotalInhabitants());
	}
}
