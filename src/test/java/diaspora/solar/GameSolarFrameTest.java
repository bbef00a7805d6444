/*
 * Tests the solar window and the system information frame on a game started in the cluster. The
 * context, the player's first fleet and its home system are set once for all tests. Frames and
 * variables left by one test are therefore seen by the next. The helpers find the showing
 * information frame, a named tab's table, the vertical tool bar and the fleet's row. The tests use
 * them to click and read the interface.
 */
package diaspora.solar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import diaspora.DiasporaContext;
import diaspora.NewGame;
import diaspora.info.InfoFrame;
import diaspora.solar.object.fleet.Fleet;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The solar window and the panels of a system's information, in a game started in the cluster.
 */
class GameSolarFrameTest {

	/**
	 * Shared by every test in the class; set once in startInCluster.
	 */
	private static DiasporaContext context;
	private static Fleet fleet;
	private static SolarModel home;

	@BeforeAll
	static void startInCluster() throws Exception {
		context = NewGame.startInCluster();
		fleet = context.getFactionManager().getPlayerFaction().getFleetsList().get(0);
		home = fleet.getSolarModel();
	}

	@Test
	void arrivalShowsTheSystemAndItsInformationListsBodiesAndTheFleet() throws Exception {
		GameSolarFrame frame = (GameSolarFrame) context.getFrameManager().getSolarFrame();
		assertTrue(frame.isShowing());
		assertEquals(home.getName(), frame.getTitle());

		SwingUtilities.invokeAndWait(() -> NewGame.find(frame, AbstractButton.class, "show system information").doClick());
		InfoFrame info = systemInfo();
		// One row in the System tab per object of the home system.
		assertEquals(home.getSystemObjects().size(), table(info, "System").getRowCount());

		// The fleets tab lists the player's fleet; watching it selects it in the solar window,
		// which then offers the fleet's actions.
		JTable fleets = table(info, "Fleets");
		// Polls because the fleet may be listed only after the frame has shown.
		NewGame.await(() -> row(fleets) >= 0);
		SwingUtilities.invokeAndWait(() -> {
			// row is evaluated on the event thread, so the fleet is selected by its current view
			// row just before watch fleet is clicked.
			fleets.getSelectionModel().setSelectionInterval(row(fleets), row(fleets));
			NewGame.find(info, AbstractButton.class, "watch fleet").doClick();
		});
		JToolBar actions = sideToolbar(frame);
		// The side tool bar holds one component per solar action of the watched fleet.
		assertEquals(fleet.getSolarActions().length, actions.getComponentCount());
		assertTrue(fleet.getSolarActions().length > 0);

		// "locate system" shows the system in the galaxy window.
		SwingUtilities.invokeAndWait(() -> NewGame.find(frame, AbstractButton.class, "locate system").doClick());
		// Locating the system moves the galaxy view so its origin's x equals the system's galactic
		// x.
		assertEquals(home.getVolume().getGalacticX(), context.getFrameManager().getGalaxyFrame().getViewOrigin().getX());
	}

	@Test
	void showingTheSameSystemAgainKeepsItsInformationFrame() throws Exception {
		// Showing the same system's info twice, the second time on the Fleets tab, reuses the
		// frame. Showing another system's leaves the first frame no longer displayable.
		SwingUtilities.invokeAndWait(() -> context.getFrameManager().getSystemInfoFrame().showInfo(home.getInfoGenerator()));
		InfoFrame first = systemInfo();
		SwingUtilities.invokeAndWait(() -> context.getFrameManager().getSystemInfoFrame().showInfo(home.getInfoGenerator(), "Fleets"));
		assertSame(first, systemInfo());

		SolarModel other = null;
		// Any system other than home will do; the last one seen is used.
		for (SolarModel solarModel : context.getFrameManager().getGalaxyFrame().getGalacticModel().getSolarModelsByUID().values()) {
			if (solarModel != home)
				other = solarModel;
		}
		SolarModel next = other;
		SwingUtilities.invokeAndWait(() -> context.getFrameManager().getSystemInfoFrame().showInfo(next.getInfoGenerator()));
		assertTrue(!first.isDisplayable());
	}

	@Test
	void aNewSystemVariableIsListedForItsSystemOnlyAndCanBeDeleted() throws Exception {
		SwingUtilities.invokeAndWait(() -> context.getFrameManager().getSystemInfoFrame().showInfo(home.getInfoGenerator(), "Variables"));
		InfoFrame info = systemInfo();
		JTable variables = table(info, "Variables");
		// invokeLater because the button opens a dialog; the await below presses its Ok once it
		// shows.
		SwingUtilities.invokeLater(() -> NewGame.find(info, AbstractButton.class, "new system variable").doClick());
		NewGame.await(() -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof NewSolarFactionSystemVariableDialog && w.isShowing()) {
					NewGame.find(w, AbstractButton.class, "Ok").doClick();
					return true;
				}
			}
			return false;
		});
		// Column 2 of the variables table must show the home system's name for the one new row.
		NewGame.await(() -> variables.getRowCount() == 1 && home.getName().equals(String.valueOf(variables.getValueAt(0, 2))));

		SolarModel other = null;
		for (SolarModel solarModel : context.getFrameManager().getGalaxyFrame().getGalacticModel().getSolarModelsByUID().values()) {
			if (solarModel != home)
				other = solarModel;
		}
		SolarModel next = other;
		SwingUtilities.invokeAndWait(() -> context.getFrameManager().getSystemInfoFrame().showInfo(next.getInfoGenerator(), "Variables"));
		// The other system lists none of home's variables.
		assertEquals(0, table(systemInfo(), "Variables").getRowCount());

		SwingUtilities.invokeAndWait(() -> context.getFrameManager().getSystemInfoFrame().showInfo(home.getInfoGenerator(), "Variables"));
		InfoFrame again = systemInfo();
		JTable homeVariables = table(again, "Variables");
		// The row is selected and the delete clicked in one event-thread task.
		SwingUtilities.invokeAndWait(() -> {
			homeVariables.getSelectionModel().setSelectionInterval(0, 0);
			NewGame.find(again, AbstractButton.class, "delete system variable").doClick();
		});
		NewGame.await(() -> homeVariables.getRowCount() == 0);
	}

	/**
	 * Returns the last showing InfoFrame titled "System View", or null if none is showing.
	 */
	private static InfoFrame systemInfo() {
		InfoFrame found = null;
		for (Window w : Window.getWindows()) {
			if (w instanceof InfoFrame && w.isShowing() && "System View".equals(((InfoFrame) w).getTitle()))
				found = (InfoFrame) w;
		}
		return found;
	}

	/**
	 * The table of the named tab.
	 */
	static JTable table(InfoFrame info, String tab) {
		javax.swing.JTabbedPane tabs = NewGame.find(info, javax.swing.JTabbedPane.class, null);
		for (int i = 0; i < tabs.getTabCount(); i++) {
			// Tabs are matched by the name of their tab component, not by the shown title; no
			// match throws AssertionError.
			if (tab.equals(tabs.getTabComponentAt(i).getName()))
				return NewGame.find((Container) tabs.getComponentAt(i), JTable.class, null);
		}
		throw new AssertionError("no tab " + tab);
	}

	/**
	 * Depth-first search for the first vertical JToolBar, or null. A branch that holds one is
	 * searched twice, once to test and once to return it.
	 */
	private static JToolBar sideToolbar(Container frame) {
		for (Component c : frame.getComponents()) {
			if (c instanceof JToolBar && ((JToolBar) c).getOrientation() == JToolBar.VERTICAL)
				return (JToolBar) c;
			if (c instanceof Container && sideToolbar((Container) c) != null)
				return sideToolbar((Container) c);
		}
		return null;
	}

	/**
	 * The view row of the player's fleet in the fleets table, or -1 while it is not listed.
	 */
	private static int row(JTable fleets) {
		// Model rows are scanned directly and the match is converted to a view row, since sorting
		// may reorder the table.
		SolarFleetsView view = (SolarFleetsView) fleets.getModel();
		for (int i = 0; i < view.getRowCount(); i++) {
			if (view.getMember(i) == fleet)
				return fleets.convertRowIndexToView(i);
		}
		return -1;
	}
}
