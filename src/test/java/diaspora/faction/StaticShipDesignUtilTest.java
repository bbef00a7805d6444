/*
 * Captures standard output while StaticShipDesignUtil.main runs, splits it into lines, and checks
 * the printed Java source of a createAgentM method. The checks cover the method's first and last
 * line, the cargo setting, the drives and the armour lines. They also check the final design
 * construction and designation, and that no vacant-module setter is printed.
 */
package diaspora.faction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class StaticShipDesignUtilTest {

	@Test
	void printsTheSourceOfAMethodThatRebuildsTheDesign() {
		// Kept so that standard output is restored in the finally block, even if main throws.
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// Autoflushing in UTF-8, decoded the same way below.
		System.setOut(new PrintStream(buffer, true, StandardCharsets.UTF_8));
		try {
			StaticShipDesignUtil.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		// \R matches any line break, so \n and \r\n output split alike.
		List<String> lines = Arrays.asList(buffer.toString(StandardCharsets.UTF_8).split("\\R"));

		assertEquals("    private static MobileHullDesign createAgentM() {", lines.get(0));
		assertEquals("    }", lines.get(lines.size() - 1));
		assertTrue(lines.contains("        d.setCargoModules( 0 );"));
		assertTrue(lines.stream().anyMatch(l -> l.startsWith("        equipmentDesigns.add( new EquipmentDesign( EquipmentType.WarpDrive, ")));
		assertTrue(lines.stream().anyMatch(l -> l.startsWith("        equipmentDesigns.add( new EquipmentDesign( EquipmentType.JumpDrive, ")));
		// Exactly five lines mention Armour, Deflector or EPM between them.
		assertEquals(5, lines.stream().filter(l -> l.contains("EquipmentType.Armour") || l.contains("EquipmentType.Deflector")
				|| l.contains("EquipmentType.EPM")).count());
		assertTrue(lines.stream().anyMatch(l -> l.contains("new Emplacement( EmplacementType.NovaEmission, ")));
		// No vacant modules were asked for, so no setter for them is printed.
		assertFalse(lines.stream().anyMatch(l -> l.contains("setVacantRealEstateModules")));
		assertTrue(lines.contains("        MobileHullDesign design = new MobileHullDesign( \"Aegis/Agent/M\", \"Agent\", \"M\", d, hardpoints, attributes );"));
		assertTrue(lines.contains("        design.setDesignation( Designation.Military );"));
	}
}
