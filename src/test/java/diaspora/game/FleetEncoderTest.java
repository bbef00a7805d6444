/*
 * Round-trips a started player fleet through the jump file format and checks that the receiving
 * side rebuilds it. The first test starts a game and presses "Set out" so the player owns one
 * fleet. It writes that fleet into memory with FleetEncoder, reads it back with FleetDecoder,
 * builds a second fleet from the EncodedFleet under a fresh UID, and compares the two fleets field
 * by field. The second test gives each decoder a bare two-int header whose application number or
 * version it must refuse. The helpers turn members and stores into ordered strings, so whole lists
 * compare in one assertEquals.
 */
package diaspora.game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import diaspora.DiasporaContext;
import diaspora.NewGame;
import diaspora.faction.Faction;
import diaspora.freight.FreightClass;
import diaspora.freight.FreightItem;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.member.FleetMember;

import java.awt.Frame;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * A fleet sent across a Schwarzschild jump is written by FleetEncoder and received at the target
 * star through FleetDecoder and EncodedFleet.create, as SchwarzschildJumpDialog and Star do.
 */
class FleetEncoderTest {

	@Test
	void fleetSavedForAJumpIsReceivedWithItsShipsPeopleAndStores() throws Exception {

		DiasporaContext context = NewGame.start();
		Faction player = context.getFactionManager().getPlayerFaction();
		// "Set out" on the new-game screen builds the player's fleet.
		for (Frame frame : Frame.getFrames()) {
			if (frame instanceof InitialFleetViewFrame && frame.isDisplayable()) {
				// The click runs on the Swing thread, and invokeAndWait blocks until it finishes,
				// so the fleet exists when the next line reads it; isDisplayable skips frames that
				// have already been disposed.
				SwingUtilities.invokeAndWait(() -> NewGame.find(frame, AbstractButton.class, "Set out").doClick());
			}
		}
		// Index 0 is the fleet that Set out built; the count of 2 checked below shows that create
		// adds the received fleet to the same faction.
		Fleet fleet = player.getFleets().get(0);

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		FleetEncoder encoder = new FleetEncoder(out);
		encoder.persistFleet("7F3-1-2-3", "A1-B2-C3-D4", fleet);
		// The bytes are taken only after close, so the decoder reads the stream as the encoder
		// finished it.
		encoder.close();
		EncodedFleet encoded = new FleetDecoder(new ByteArrayInputStream(out.toByteArray())).readEncodedFleet();
		// Both identifiers are passed in as given rather than taken from the fleet, so they must
		// come back unchanged.
		assertEquals("7F3-1-2-3", encoded.getFleetUUID());
		assertEquals("A1-B2-C3-D4", encoded.getSchwarzschildUUID());

		// A new fleet UID keeps the received fleet from sharing an id with the original, which
		// stays in the same faction.
		Fleet received = encoded.create(context, player, context.getUIDManager().obtainFleetUID());

		assertEquals(fleet.getDescriptor().getName(), received.getDescriptor().getName());
		assertEquals(fleet.getDesignation(), received.getDesignation());
		// describe keeps member order, so this also checks that members arrive in the order they
		// were written.
		assertEquals(describe(fleet.getConstituents()), describe(received.getConstituents()));
		assertEquals(fleet.getTotalInhabitants(), received.getTotalInhabitants());
		assertEquals(fleet.getReplenishments(), received.getReplenishments());
		assertEquals(fleet.getSpares(), received.getSpares());
		assertEquals(fleet.getCulturalFactor(), received.getCulturalFactor());
		assertEquals(fleet.getLuxuries(), received.getLuxuries());
		// Munitions are taken aboard the ships on arrival; the other stores come through as they were.
		assertEquals(fleet.getFreightStore().getCapacity(), received.getFreightStore().getCapacity());
		// Both sides drop munitions before comparing, since the received fleet moves them aboard
		// its ships; store capacity is still compared in full on the line above.
		assertEquals(stores(fleet), stores(received));

		// The received fleet carries no cargo limits, which the limits screen asks about on deletion.
		assertEquals(2, player.getFleets().size());
		assertTrue(player.isFreightStoreLimitsUsed("Seed"));
		assertFalse(player.isFreightStoreLimitsUsed("Hub"));
	}

	@Test
	void decodersRejectForeignFilesAndVersionsWithUnknownLayouts() {

		// A fleet file of version 1, a game of version 4 and 9, and a design file read as cargo limits.
		assertThrows(IllegalArgumentException.class, () -> new FleetDecoder(header(990951, 1)).readEncodedFleet());
		assertThrows(IllegalArgumentException.class, () -> new GameDecoder(header(1138322, 4), null).readSaveFile());
		assertThrows(IllegalArgumentException.class, () -> new GameDecoder(header(1138322, 9), null).readSaveFile());
		assertThrows(IllegalArgumentException.class, () -> new CargoLimitDecoder(header(322322322, 1)).readFreightStoreLimits());
	}

	/**
	 * Writes only two ints through GameEncoder, the application number and then the version, so
	 * each decoder meets a header with no body after it.
	 */
	private static ByteArrayInputStream header(int application, int version) throws IOException {

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		GameEncoder encoder = new GameEncoder(out, null);
		encoder.writeInt(application);
		encoder.writeInt(version);
		encoder.close();
		return new ByteArrayInputStream(out.toByteArray());
	}

	private static List<String> describe(List<FleetMember> members) {

		List<String> result = new ArrayList<String>();
		for (FleetMember member : members) {
			// One string per member, joining name, type, volume and damage, so two fleets compare
			// equal only when these four fields agree member by member and in order.
			result.add(member.getName() + " " + member.getType() + " " + member.getVolume() + " " + member.getDamage());
		}
		return result;
	}

	private static List<String> stores(Fleet fleet) {

		List<String> result = new ArrayList<String>();
		for (FreightItem item : fleet.getFreightStore().getItems()) {
			// Munitions are left out because the received fleet takes them aboard its ships on
			// arrival; every other item is kept as its type and volume, in store order.
			if (item.getType().getFreightClass() != FreightClass.MUNITIONS) {
				result.add(item.getType() + " " + item.getVolume());
			}
		}
		return result;
	}
}
