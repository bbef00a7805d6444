/*
 * Builds a fleet from a fleet design of one Freighter and two Frigates taken from the player's
 * ship designs, calling create while holding the BigLock. The test then checks that the fleet has
 * one member per design entry, in order, under the player faction and the Cargo designation. It
 * also checks that the fleet is named after its first member and that the two Frigates differ in
 * name and UID.
 */
package diaspora.faction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import diaspora.BigLock;
import diaspora.DiasporaContext;
import diaspora.NewGame;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.member.Designation;
import diaspora.solar.object.fleet.member.FleetMember;
import diaspora.solar.object.fleet.member.MobileHullDesign;

import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import org.junit.jupiter.api.Test;

class FleetDesignTest {

	private static MobileHullDesign design(Faction faction, String type) {
		for (MobileHullDesign design : faction.getShipDesignsList()) {
			if (design.getType().equals(type)) {
				return design;
			}
		}
		// Fails with the type name if the player faction has no ship design of that type.
		throw new AssertionError(type);
	}

	@Test
	void aFleetDesignBuildsOneMemberPerShipUnderItsOwnName() throws Exception {
		DiasporaContext context = NewGame.start();
		Faction player = context.getFactionManager().getPlayerFaction();
		MobileHullDesign freighter = design(player, "Freighter");
		MobileHullDesign frigate = design(player, "Frigate");
		Fleet fleet;
		ReentrantLock lock = BigLock.getLock();
		// create is called with the BigLock held, and the finally block releases it even if create
		// throws.
		lock.lock();
		try {
			fleet = new FleetDesign(Designation.Cargo, List.of(new FleetDesignMember(freighter), new FleetDesignMember(frigate),
					new FleetDesignMember(frigate))).create(player, null, context);
		} finally {
			lock.unlock();
		}

		List<FleetMember> members = fleet.getConstituents();
		assertEquals(3, members.size());
		assertSame(player, fleet.getFaction());
		assertEquals(Designation.Cargo, fleet.getDesignation());
		// The fleet takes the name of its first member, the Freighter.
		assertEquals(members.get(0).getName(), fleet.getName());
		assertEquals(freighter.getVolume(), members.get(0).getVolume());
		assertEquals(frigate.getVolume(), members.get(2).getVolume());
		// Both members come from the same Frigate design, yet each gets its own name and UID.
		assertNotEquals(members.get(1).getName(), members.get(2).getName());
		assertNotEquals(members.get(1).getUID(), members.get(2).getUID());
	}
}
