package diaspora.solar.object.fleet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import diaspora.BigLock;
import diaspora.DiasporaContext;
import diaspora.NewGame;
import diaspora.freight.FreightItem;
import diaspora.freight.FreightType;
import diaspora.freight.Manifest;
import diaspora.solar.object.fleet.member.FleetMember;

import java.util.concurrent.locks.ReentrantLock;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The rendezvous actions between two fleets of the player, run by the fleet's rendezvous task.
 */
class RendezvousActionTest {

	private static void locked(Runnable order) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			ReentrantLock lock = BigLock.getLock();
			lock.lock();
			try {
				order.run();
			} finally {
				lock.unlock();
			}
		});
	}

	@Test
	void freightAndPassengersMoveBetweenTheFleets() throws Exception {
		DiasporaContext context = NewGame.startInCluster();
		Fleet fleet = context.getFactionManager().getPlayerFaction().getFleetsList().get(0);
		NewGame.await(() -> fleet.getSolarModel() != null && fleet.getOrbiting() != null);
		if (context.getClock().isPaused())
			context.getClock().release();
		// A second fleet of one member, set apart as the split does.
		Fleet other = new Fleet(new FleetDescriptor(context.getUIDManager().obtainFleetUID(), "other"));
		FleetMember member = fleet.getConstituents().get(fleet.getConstituents().size() - 1);
		locked(() -> {
			other.init(context);
			member.setFleet(other);
			other.spawnFrom(fleet);
		});
		long moved = 0;
		FreightType type = null;
		for (FreightItem item : fleet.getFreightStore().getItems()) {
			if (moved == 0) {
				type = item.getType();
				moved = Math.min(item.getVolume(), other.getFreightStore().getAvailableCapacity(type));
			}
		}
		FreightType moving = type;
		long before = other.getFreightStore().getLoad(type);
		Manifest out = new Manifest();
		out.setVolume(moving, moved);
		locked(() -> fleet.rendezvous(other, new FreightRendezvousAction(null, out)));
		NewGame.await(() -> fleet.getTask() == null || fleet.getTask().isTerminal());
		System.out.println("FREIGHT " + type + " " + before + " moved " + moved + " now " + other.getFreightStore().getLoad(moving));
		assertTrue(moved > 0);
		assertEquals(before + moved, other.getFreightStore().getLoad(moving));

		long people = fleet.getTotalInhabitants() + other.getTotalInhabitants();
		long otherPeople = other.getTotalInhabitants();
		System.out.println("PEOPLE " + fleet.getTotalInhabitants() + " " + otherPeople + " days " + fleet.getReplenishmentsDays() + " " + other.getReplenishmentsDays());
		locked(() -> other.rendezvous(fleet, new TransferPassengersRendezvousAction()));
		NewGame.await(() -> other.getTask() == null || other.getTask().isTerminal());
		System.out.println("PEOPLE " + fleet.getTotalInhabitants() + " " + other.getTotalInhabitants());
		assertEquals(people, fleet.getTotalInhabitants() + other.getTotalInhabitants());
		assertTrue(other.getTotalInhabitants() > otherPeople);
	}
}
