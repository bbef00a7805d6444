package diaspora.solar.object.fleet;

import static diaspora.NewGame.showing;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import diaspora.DiasporaContext;
import diaspora.NewGame;
import diaspora.faction.Faction;
import diaspora.solar.object.fleet.member.FleetMember;

import java.awt.Component;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.jupiter.api.Test;

/**
 * Destroying fleet members from the fleet view, through the destroy dialog.
 */
class FleetMemberDestroyDialogTest {

	/**
	 * Selects the first cargo of the fleet that stays, presses "<" (dispose) and answers 3000, as the
	 * player does in the destroy or split dialog.
	 */
	static void disposeOf3000(Window dialog) throws Exception {
		// The button is found by its text, "dispose".
		AbstractButton dispose = NewGame.find(dialog, AbstractButton.class, "dispose");
		// The staying fleet's cargo is the table beside the button.
		JTable cargo = NewGame.find(dispose.getParent().getParent(), JTable.class, null);
		// The staying fleet must carry some cargo, or this wait never ends.
		NewGame.await(() -> cargo.getRowCount() > 0);
		SwingUtilities.invokeAndWait(() -> cargo.setRowSelectionInterval(0, 0));
		// Posted, because the click opens an option pane that must be answered from this thread.
		SwingUtilities.invokeLater(dispose::doClick);
		// The first showing dialog with an option pane is taken as the amount prompt; its first
		// spinner gets 3000 before OK. The wait ends after one answer.
		NewGame.await(() -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing() && NewGame.find(w, JOptionPane.class, null) != null) {
					NewGame.find(w, JSpinner.class, null).setValue(3000L);
					NewGame.find(w, AbstractButton.class, UIManager.getString("OptionPane.okButtonText")).doClick();
					return true;
				}
			}
			return false;
		});
	}

	@Test
	void confirmingDestroysTheSelectedMemberAndTheDisposedCargo() throws Exception {
		DiasporaContext context = NewGame.startInCluster();
		Faction player = context.getFactionManager().getPlayerFaction();
		Fleet fleet = player.getFleetsList().get(0);
		NewGame.await(() -> fleet.getSolarModel() != null && fleet.getOrbiting() != null);
		// A copy, since the fleet's constituents change once the member is destroyed.
		List<FleetMember> before = new ArrayList<>(fleet.getConstituents());
		DefaultFleetViewPanel[] panel = new DefaultFleetViewPanel[1];
		SwingUtilities.invokeAndWait(() -> {
			panel[0] = new DefaultFleetViewPanel(fleet, context);
			JFrame frame = new JFrame();
			frame.add(panel[0]);
			frame.pack();
			frame.setVisible(true);
			panel[0].setParentFrameVisible(true);
		});
		JTable table = NewGame.find(panel[0], JTable.class, null);
		// Wait until the table lists every member before selecting the first row.
		NewGame.await(() -> table.getRowCount() == before.size());
		SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(0, 0));
		// The tool bar's third button destroys the selected members.
		SwingUtilities.invokeLater(() -> {
			// The tool bar's third component is taken as the destroy button; the test depends on
			// that position.
			Component destroy = NewGame.find(panel[0], JToolBar.class, null).getComponent(2);
			((AbstractButton) destroy).doClick();
		});
		NewGame.await(() -> showing(FleetMemberDestroyDialog.class) != null);
		// The selected member waits in a fleet of its own; on Ok that fleet is destroyed, on Cancel it rejoins.
		Fleet doomed = player.getFleetsList().stream().filter(f -> f != fleet).findFirst().get();
		// 3000 of the fleet's cargo goes to the junk first; on Ok it stays behind.
		long load = fleet.getFreightStore().getLoad();
		// The junk must be set before Ok, while the dialog is still open.
		disposeOf3000(showing(FleetMemberDestroyDialog.class));
		SwingUtilities.invokeAndWait(() -> NewGame.find(showing(FleetMemberDestroyDialog.class), AbstractButton.class, "Ok").doClick());
		// On Ok the split-off fleet holding the selected member is destroyed.
		NewGame.await(() -> doomed.isDestroyed());
		assertEquals(before.size() - 1, fleet.getConstituents().size());
		// With 12000 loaded before, 9000 remains.
		assertEquals(load - 3000, fleet.getFreightStore().getLoad());
		// The destroyed fleet also leaves the faction's fleet list.
		assertFalse(player.getFleetsList().contains(doomed));
	}
}
