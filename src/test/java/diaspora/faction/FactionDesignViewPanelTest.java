/*
 * Drives the player faction's design panel through Swing, as a user would. Before each test, a
 * fresh game and a frame holding the panel are set up on the event thread; after it, the frame is
 * disposed. Helpers walk the component tree to find a tab by component name and a tool button by
 * its action's short description. throughDialog presses a tool, polls for the modal dialog it
 * opens, fills the dialog's text fields and presses Ok. Each test then checks the faction's design
 * lists, UIDs and designations, and waits for the design table to catch up.
 */
package diaspora.faction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import diaspora.DiasporaContext;
import diaspora.NewGame;
import diaspora.renderer.DesignatedString;
import diaspora.solar.object.fleet.member.Designation;
import diaspora.solar.object.fleet.member.MobileHullDesign;
import diaspora.solar.object.fleet.member.StaticHullDesign;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class FactionDesignViewPanelTest {

	/**
	 * These fields are replaced before each test, so no test sees another's game or frame.
	 */
	private DiasporaContext context;
	private Faction player;
	private JFrame frame;

	@BeforeEach
	void open() throws Exception {
		context = NewGame.start();
		player = context.getFactionManager().getPlayerFaction();
		// The frame is built and shown on the event thread, as Swing components must be.
		SwingUtilities.invokeAndWait(() -> {
			frame = new JFrame();
			frame.add(new FactionDesignViewPanel(context, player));
			frame.pack();
			frame.setVisible(true);
		});
	}

	@AfterEach
	void close() throws Exception {
		// A frame left showing would remain among Window.getWindows() for later searches.
		SwingUtilities.invokeAndWait(() -> frame.dispose());
	}

	/**
	 * Depth-first and pre-order, counting the start component itself, so results follow the tree
	 * order.
	 */
	private static <T extends Component> List<T> all(Component c, Class<T> type, List<T> found) {
		if (type.isInstance(c)) {
			found.add(type.cast(c));
		}
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				all(child, type, found);
			}
		}
		return found;
	}

	private Container tab(String name) {
		// The first container in tree order whose component name matches is taken, the frame
		// itself included.
		for (Container c : all(frame, Container.class, new ArrayList<>())) {
			if (name.equals(c.getName())) {
				return c;
			}
		}
		throw new AssertionError(name);
	}

	private static AbstractButton tool(Container tab, String tooltip) {
		for (AbstractButton b : all(tab, AbstractButton.class, new ArrayList<>())) {
			// Buttons without an Action are skipped; the tooltip is read from the action's
			// SHORT_DESCRIPTION.
			if (b.getAction() != null && tooltip.equals(b.getAction().getValue(Action.SHORT_DESCRIPTION))) {
				return b;
			}
		}
		throw new AssertionError(tooltip);
	}

	/**
	 * Presses the tool, fills the modal dialog it opens and presses Ok.
	 */
	private void throughDialog(Container tab, String tooltip, Consumer<JDialog> fill) throws Exception {
		// Clicked later rather than with invokeAndWait, because the modal dialog would block the
		// event-thread call until it closed.
		SwingUtilities.invokeLater(() -> tool(tab, tooltip).doClick());
		AtomicReference<JDialog> dialog = new AtomicReference<>();
		long deadline = System.currentTimeMillis() + 5000;
		// Polls every 20 ms for at most 5000 ms; if several dialogs are showing, the last one
		// listed wins.
		while (dialog.get() == null && System.currentTimeMillis() < deadline) {
			Thread.sleep(20);
			SwingUtilities.invokeAndWait(() -> {
				for (Window w : Window.getWindows()) {
					if (w instanceof JDialog && w.isShowing()) {
						dialog.set((JDialog) w);
					}
				}
			});
		}
		assertNotNull(dialog.get());
		SwingUtilities.invokeAndWait(() -> {
			fill.accept(dialog.get());
			// Every button in the dialog labelled "Ok" is clicked, after the fields are filled.
			for (AbstractButton b : all(dialog.get(), AbstractButton.class, new ArrayList<>())) {
				if ("Ok".equals(b.getText())) {
					b.doClick();
				}
			}
		});
		// The empty task returns only once the events queued by Ok have run.
		SwingUtilities.invokeAndWait(() -> { });
	}

	private static void text(JDialog dialog, String... values) {
		// Values go to the dialog's text fields in tree order; more values than fields throws
		// IndexOutOfBoundsException.
		List<JTextField> fields = all(dialog, JTextField.class, new ArrayList<>());
		for (int i = 0; i < values.length; i++) {
			fields.get(i).setText(values[i]);
		}
	}

	@Test
	void aShipDesignAddedInTheDialogJoinsTheFactionUnderANewUID() throws Exception {
		int before = player.getShipDesignsList().size();
		// "Scout" goes into the first text field, which the checks below read back as the type,
		// and "S" into the second, read back as the type class.
		throughDialog(tab("Ships"), "add design", d -> text(d, "Scout", "S"));

		assertEquals(before + 1, player.getShipDesignsList().size());
		MobileHullDesign scout = null;
		for (MobileHullDesign design : player.getShipDesignsList()) {
			if (design.getType().equals("Scout")) {
				scout = design;
			}
		}
		assertEquals("S", scout.getTypeClass());
		assertSame(scout, player.getShipDesign(scout.getUID()));
		// Only text fields were filled, so the dialog's default designation, Military, is what the
		// new design carries.
		assertEquals(Designation.Military, scout.getDesignation());
		// The table follows the faction on the event thread, after the dialog has closed.
		NewGame.await(() -> all(tab("Ships"), JTable.class, new ArrayList<>()).get(0).getRowCount() == before + 1);
	}

	@Test
	void aStructureDesignAddedInTheDialogJoinsTheFaction() throws Exception {
		int before = player.getStructureDesignsList().size();
		// The structure dialog also has a combo box, and its first one sets the designation.
		throughDialog(tab("Structures"), "add design", d -> {
			text(d, "Dock", "DK");
			all(d, JComboBox.class, new ArrayList<>()).get(0).setSelectedItem(Designation.Cargo);
		});

		assertEquals(before + 1, player.getStructureDesignsList().size());
		StaticHullDesign dock = null;
		for (StaticHullDesign design : player.getStructureDesignsList()) {
			// The first text field is found here as the type class, unlike the ship dialog, where
			// it became the type.
			if (design.getTypeClass().equals("Dock")) {
				dock = design;
			}
		}
		assertEquals(Designation.Cargo, dock.getDesignation());
		assertSame(dock, player.getStructureDesign(dock.getUID()));
		// The table follows the faction on the event thread, after the dialog has closed.
		NewGame.await(() -> all(tab("Structures"), JTable.class, new ArrayList<>()).get(0).getRowCount() == before + 1);
	}

	/**
	 * Selects the design of the type once the table lists the given number of designs.
	 */
	private static void select(JTable table, String type, int rows) throws Exception {
		// Gives up silently after 5000 ms, leaving any earlier selection in place.
		long deadline = System.currentTimeMillis() + 5000;
		AtomicReference<Boolean> selected = new AtomicReference<>(false);
		while (!selected.get() && System.currentTimeMillis() < deadline) {
			SwingUtilities.invokeAndWait(() -> {
				// Rows are scanned only once the table shows exactly `rows` entries, so a table
				// still catching up is passed over until the next poll.
				for (int i = 0; table.getRowCount() == rows && i < rows; i++) {
					if (type.equals(((DesignatedString) table.getValueAt(i, 0)).getValue())) {
						table.setRowSelectionInterval(i, i);
						selected.set(true);
					}
				}
			});
			Thread.sleep(20);
		}
	}

	@Test
	void aCopyKeepsTheLayoutUnderANewUIDWhileAnEditChangesTheDesignInPlace() throws Exception {
		JTable table = all(tab("Ships"), JTable.class, new ArrayList<>()).get(0);
		MobileHullDesign frigate = null;
		for (MobileHullDesign design : player.getShipDesignsList()) {
			if (design.getType().equals("Frigate")) {
				frigate = design;
			}
		}
		int before = player.getShipDesignsList().size();
		// The table is expected to list all the faction's ship designs before the Frigate is
		// picked.
		select(table, "Frigate", before);

		throughDialog(tab("Ships"), "copy design", d -> text(d, "Corvette", "C"));
		assertEquals(before + 1, player.getShipDesignsList().size());
		MobileHullDesign copy = null;
		for (MobileHullDesign design : player.getShipDesignsList()) {
			if (design.getType().equals("Corvette")) {
				copy = design;
			}
		}
		// The copy gets a new UID but keeps the Frigate's volume and threat, and the Frigate keeps
		// its type.
		assertNotEquals(frigate.getUID(), copy.getUID());
		assertEquals(frigate.getVolume(), copy.getVolume());
		assertEquals(frigate.getThreat(), copy.getThreat());
		assertEquals("Frigate", frigate.getType());

		// Waits for the table to list the copy as well before selecting it.
		select(table, "Corvette", before + 1);
		// Editing keeps the type and changes the class to "Dart" on the same object, so the design
		// count stays the same.
		throughDialog(tab("Ships"), "edit design", d -> text(d, "Corvette", "Dart"));
		assertEquals(before + 1, player.getShipDesignsList().size());
		assertEquals("Dart", copy.getTypeClass());
		assertSame(copy, player.getShipDesign(copy.getUID()));
	}
}
