/*
 * Writes the player's ship designs and then the structure designs to memory with their encoders,
 * and reads each back with the matching decoder. It then checks that the loaded lists match the
 * originals in size, order, display name and designEquals.
 */
package diaspora.game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import diaspora.DiasporaContext;
import diaspora.NewGame;
import diaspora.faction.Faction;
import diaspora.solar.object.fleet.member.MobileHullDesign;
import diaspora.solar.object.fleet.member.StaticHullDesign;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Saving and loading the faction's ship and structure designs, as the design screen does it.
 */
class ShipDesignEncoderTest {

	@Test
	void savedShipAndStructureDesignsLoadBackEqual() throws Exception {

		DiasporaContext context = NewGame.start();
		Faction player = context.getFactionManager().getPlayerFaction();

		List<MobileHullDesign> ships = player.getShipDesignsList();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ShipDesignEncoder shipEncoder = new ShipDesignEncoder(out);
		shipEncoder.persistShipDesigns(ships);
		shipEncoder.close();
		List<MobileHullDesign> loadedShips = new ShipDesignDecoder(new ByteArrayInputStream(out.toByteArray())).readShipDesigns();

		// The list must not be empty, or the loop below would check nothing.
		assertFalse(ships.isEmpty());
		assertEquals(ships.size(), loadedShips.size());
		for (int i = 0; i < ships.size(); i++) {
			assertEquals(ships.get(i).getDisplayName(), loadedShips.get(i).getDisplayName());
			// The display name is the failure message, so a failed designEquals names the design
			// that changed.
			assertTrue(ships.get(i).designEquals(loadedShips.get(i)), ships.get(i).getDisplayName());
		}

		List<StaticHullDesign> structures = player.getStructureDesignsList();
		// A fresh buffer keeps the structure bytes apart from the ship bytes already read.
		out = new ByteArrayOutputStream();
		StructureDesignEncoder structureEncoder = new StructureDesignEncoder(out);
		structureEncoder.persistStructureDesigns(structures);
		structureEncoder.close();
		List<StaticHullDesign> loadedStructures = new StructureDesignDecoder(new ByteArrayInputStream(out.toByteArray())).readStructureDesigns();

		assertFalse(structures.isEmpty());
		assertEquals(structures.size(), loadedStructures.size());
		for (int i = 0; i < structures.size(); i++) {
			assertEquals(structures.get(i).getDisplayName(), loadedStructures.get(i).getDisplayName());
			assertTrue(structures.get(i).designEquals(loadedStructures.get(i)), structures.get(i).getDisplayName());
		}
	}
}
