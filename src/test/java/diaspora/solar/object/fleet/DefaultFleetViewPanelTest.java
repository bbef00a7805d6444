package diaspora.solar.object.fleet;

import static diaspora.NewGame.showing;
import static org.junit.jupiter.api.Assertions.assertEquals;

import diaspora.DiasporaContext;
import diaspora.NewGame;
import diaspora.faction.Faction;

import java.awt.Component;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Both tests share one game; each ends with the fleet whole and the only live fleet, so either can
 * run first.
 */
class DefaultFleetViewPanelTest {

	private static DiasporaContext context;
	private static Faction player;
	private static Fleet fleet;

	@BeforeAll
	static void arrive() throws Exception {
		context = NewGame.startInCluster();
		player = context.getFactionManager().getPlayerFaction();
		fleet = player.getFleetsList().get(0);
		NewGame.await(() -> fleet.getSolarModel() != null && fleet.getOrbiting() != null);
	}

	/** Selects the first two members in the fleet's member panel, splits them off and answers the dialog, after disposing of 3000 cargo if junk. */
	private static void split(String answer, boolean junk) throws Exception {
		int members = fleet.getConstituents().size();
		// A one-element array carries the panel out of the event-thread task.
		DefaultFleetViewPanel[] panel = new DefaultFleetViewPanel[1];
		SwingUtilities.invokeAndWait(() -> {
			panel[0] = new DefaultFleetViewPanel(fleet, context);
			JFrame frame = new JFrame();
			frame.add(panel[0]);
			frame.pack();
			frame.setVisible(true);
			// The info frame starts the panel's refresh when it shows it.
			panel[0].setParentFrameVisible(true);
		});
		JTable table = NewGame.find(panel[0], JTable.class, null);
		// Wait until every member is listed; selecting rows 0 and 1 needs at least two members.
		NewGame.await(() -> table.getRowCount() == members);
		SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(0, 1));
		// The tool bar's second button splits the selected members off.
		SwingUtilities.invokeLater(() -> {
			Component split = NewGame.find(panel[0], JToolBar.class, null).getComponent(1);
			((AbstractButton) split).doClick();
		});
		NewGame.await(() -> showing(FleetSplitDialog.class) != null);
		if (junk)
			FleetMemberDestroyDialogTest.disposeOf3000(showing(FleetSplitDialog.class));
		// answer is a button's text, "Ok" or "Cancel".
		SwingUtilities.invokeAndWait(() -> NewGame.find(showing(FleetSplitDialog.class), AbstractButton.class, answer).doClick());
	}

	/**
	 * Destroyed fleets may still be in the list, so only those not destroyed are counted.
	 */
	private static int liveFleets() {
		int n = 0;
		for (Fleet f : player.getFleetsList()) {
			if (!f.isDestroyed())
				n++;
		}
		return n;
	}

	@Test
	void splittingTheSelectedMembersLeavesThemInANewFleetWithoutTheDisposedCargo() throws Exception {
		int members = fleet.getConstituents().size();
		long load = fleet.getFreightStore().getLoad();
		split("Ok", true);
		NewGame.await(() -> liveFleets() == 2);
		assertEquals(members - 2, fleet.getConstituents().size());
		// The cargo disposed of in the dialog stays behind: it is in neither fleet.
		Fleet other = player.getFleetsList().get(0) == fleet ? player.getFleetsList().get(1) : player.getFleetsList().get(0);
		// With 10000 loaded before, the two fleets hold 7000 between them.
		assertEquals(load - 3000, fleet.getFreightStore().getLoad() + other.getFreightStore().getLoad());
		// Joining brings them back, and the emptied fleet is gone.
		SwingUtilities.invokeAndWait(() -> new JoinRendezvousAction().doRendezvous(other, fleet));
		assertEquals(members, fleet.getConstituents().size());
		assertEquals(1, liveFleets());
	}

	@Test
	void cancellingTheSplitRejoinsTheMembers() throws Exception {
		int members = fleet.getConstituents().size();
		split("Cancel", false);
		NewGame.await(() -> fleet.getConstituents().size() == members);
		assertEquals(1, liveFleets());
	}
}
