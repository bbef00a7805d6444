/*
 * Builds three design dialogs directly and checks what each one hands back. The factory dialog
 * offers one design for each extraction and refinement type, and the equipment dialog fits the
 * module count to the chosen type. The template dialog enables Ok only after a design row is
 * selected. The factory and equipment dialogs are built and read inside one invokeAndWait. The
 * template dialog is built in one invokeAndWait and read in a second, because its table gets its
 * rows in a later Swing event.
 */
package diaspora.installation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import diaspora.DiasporaContext;
import diaspora.NewGame;
import diaspora.faction.Faction;
import diaspora.freight.FreightType;
import diaspora.installation.equipment.EquipmentDesign;
import diaspora.installation.equipment.EquipmentDesignDialog;
import diaspora.installation.equipment.EquipmentType;
import diaspora.installation.factory.FactoryDesign;
import diaspora.installation.factory.FactoryDesignDialog;
import diaspora.installation.factory.FactoryType;
import diaspora.installation.factory.InstallationExtractionParameters;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class DesignDialogTest {

	@Test
	void factoryEquipmentAndTemplateScreensHandBackTheChosenDesigns() throws Exception {
		DiasporaContext context = NewGame.start();
		Faction player = context.getFactionManager().getPlayerFaction();
		SwingUtilities.invokeAndWait(() -> {
			FactoryDesignDialog factories = new FactoryDesignDialog(null, context,
					new InstallationExtractionParameters(FreightType.RAW_METALS_FERROUS, Arrays.asList(FreightType.REFINED_WATER)), false);
			JTable table = NewGame.find(factories, JTable.class, null);
			// One extraction type plus one refined output give two rows: an Extraction factory for
			// the ferrous metal and a Refinery for the water.
			assertEquals(2, table.getRowCount());
			table.selectAll();
			List<FactoryDesign> designs = factories.getFactoryDesigns();
			assertEquals(2, designs.size());
			assertTrue(designs.stream().anyMatch(d -> d.getFactoryType() == FactoryType.Extraction && d.getSpecialization() == FreightType.RAW_METALS_FERROUS));
			assertTrue(designs.stream().anyMatch(d -> d.getFactoryType() == FactoryType.Refinery && d.getSpecialization() == FreightType.REFINED_WATER));
			// The dialog was never confirmed, so it still reports cancelled while its designs are
			// read.
			assertTrue(factories.isCancelled());
			factories.dispose();

			// Choosing a type lifts the module count to the type's minimum size.
			EquipmentDesignDialog equipment = new EquipmentDesignDialog(null, context, new EquipmentType[] { EquipmentType.Armour, EquipmentType.JumpDrive });
			NewGame.find(equipment, JComboBox.class, null).setSelectedItem(EquipmentType.JumpDrive);
			EquipmentDesign drive = equipment.createEquipmentDesign();
			assertSame(EquipmentType.JumpDrive, drive.getType());
			assertEquals(EquipmentType.JumpDrive.getMinSize(), drive.getModules());
			equipment.dispose();
		});
		AtomicReference<ApplyStructureTemplateDialog> dialog = new AtomicReference<ApplyStructureTemplateDialog>();
		// Building the dialog in its own invokeAndWait lets the events it posts run before the
		// next block reads the table.
		SwingUtilities.invokeAndWait(() -> dialog.set(new ApplyStructureTemplateDialog(null, context, player)));
		// The faction hands the design list to the table on the Swing thread.
		SwingUtilities.invokeAndWait(() -> {
			ApplyStructureTemplateDialog templates = dialog.get();
			JTable designsTable = NewGame.find(templates, JTable.class, null);
			assertEquals(player.getStructureDesignsList().size(), designsTable.getRowCount());
			AbstractButton ok = NewGame.find(templates, AbstractButton.class, "Ok");
			// Ok starts disabled, and selecting row 0 enables it.
			assertFalse(ok.isEnabled());
			designsTable.setRowSelectionInterval(0, 0);
			ok.doClick();
			assertFalse(templates.isCancelled());
			// The chosen design must be one found in the faction's structure design list.
			assertTrue(player.getStructureDesignsList().contains(templates.getSelectedDesign()));
		});
	}
}
