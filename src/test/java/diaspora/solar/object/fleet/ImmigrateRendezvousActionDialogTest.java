package diaspora.solar.object.fleet;

import static diaspora.NewGame.showing;
import static org.junit.jupiter.api.Assertions.assertEquals;

import diaspora.DiasporaContext;
import diaspora.NewGame;
import diaspora.solar.action.SolarObjectAction;

import java.awt.Container;
import java.awt.Window;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.jupiter.api.Test;

/**
 * The immigration dialog a fleet opens for its command "Immigration" on another fleet.
 */
class ImmigrateRendezvousActionDialogTest {

	@Test
	void theReceivingTableListsTheAgesThatArrived() throws Exception {
		DiasporaContext context = NewGame.startInCluster();
		Fleet fleet = context.getFactionManager().getPlayerFaction().getFleetsList().get(0);
		NewGame.await(() -> fleet.getSolarModel() != null && fleet.getOrbiting() != null);
		// No one lives in the fleet split off.
		Fleet other = NewGame.splitOff(context, fleet);
		// The action the solar window offers for a click on an object.
		SolarObjectAction order = NewGame.solarObjectAction(other, "Immigration");
		// Queued, so this thread can answer the dialog the order opens.
		NewGame.lockedLater(() -> order.act(null, 0, fleet, null, context.getClock()));
		NewGame.await(() -> showing(ImmigrateRendezvousActionDialog.class) != null);
		Window dialog = showing(ImmigrateRendezvousActionDialog.class);
		// The giving fleet's table comes first; the receiving one stands beside the "<" button.
		AbstractButton immigrate = NewGame.find(dialog, AbstractButton.class, "immigrate");
		JTable giving = NewGame.find(dialog, JTable.class, null);
		JTable receiving = NewGame.find(immigrate.getParent().getParent(), JTable.class, null);
		// The giving table needs at least three ages; the first three are moved.
		SwingUtilities.invokeAndWait(() -> giving.setRowSelectionInterval(0, 2));
		// The ages are read before the move so they can be compared with the receiving table.
		List<Object> ages = List.of(giving.getValueAt(0, 0), giving.getValueAt(1, 0), giving.getValueAt(2, 0));
		SwingUtilities.invokeLater(immigrate::doClick);
		NewGame.await(() -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing() && NewGame.find(w, JOptionPane.class, null) != null) {
					// The first spinner takes males, 2000.
					JSpinner males = NewGame.find(w, JSpinner.class, null);
					males.setValue(2000L);
					// The females' spinner sits in the second component of the males' spinner's
					// grandparent; it takes 1500.
					NewGame.find((Container) males.getParent().getParent().getComponent(1), JSpinner.class, null).setValue(1500L);
					NewGame.find(w, AbstractButton.class, UIManager.getString("OptionPane.okButtonText")).doClick();
					return true;
				}
			}
			return false;
		});
		// The receiving table, empty before, lays out a row for each age that arrived.
		NewGame.await(() -> receiving.getHeight() == 3 * receiving.getRowHeight());
		assertEquals(ages, List.of(receiving.getValueAt(0, 0), receiving.getValueAt(1, 0), receiving.getValueAt(2, 0)));
	}
}
