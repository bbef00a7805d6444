/*
 * Invokes a distant system's third galactic action, expects the fleet selection dialog to list
 * exactly the player's one fleet, confirms that row, and then waits until the fleet holds a task
 * whose destination is that system.
 */
package diaspora.solar.object.fleet;

import static org.junit.jupiter.api.Assertions.assertEquals;

import diaspora.DiasporaContext;
import diaspora.NewGame;
import diaspora.solar.SolarModel;

import java.awt.Window;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class FleetSelectionDialogTest {

	/**
	 * Scans all windows and returns the first showing FleetSelectionDialog, or null while none is
	 * up, so it can serve directly as an await condition.
	 */
	private static FleetSelectionDialog showing() {
		for (Window w : Window.getWindows()) {
			if (w instanceof FleetSelectionDialog && w.isShowing())
				return (FleetSelectionDialog) w;
		}
		return null;
	}

	@Test
	void jumpingToASystemListsTheFleetAndJumpsThePickedOne() throws Exception {
		DiasporaContext context = NewGame.startInCluster();
		Fleet fleet = context.getFactionManager().getPlayerFaction().getFleetsList().get(0);
		NewGame.await(() -> fleet.getSolarModel() != null && fleet.getOrbiting() != null);
		SolarModel target = null;
		// Ends with the last system in map order that is not the fleet's own; any such system will
		// do as the destination.
		for (SolarModel solarModel : context.getGalacticModel().getSolarModelsByUID().values()) {
			if (solarModel != fleet.getSolarModel())
				target = solarModel;
		}
		// Copied into an effectively final local so the lambdas below can capture it.
		SolarModel destination = target;

		// The system's "jump fleet to system" action asks which fleet to send.
		SwingUtilities.invokeLater(() -> destination.getVolume().getGalacticActions()[2].actionPerformed(null));
		NewGame.await(() -> showing() != null);
		SwingUtilities.invokeAndWait(() -> {
			FleetSelectionDialog dialog = showing();
			JTable table = NewGame.find(dialog, JTable.class, null);
			assertEquals(1, table.getRowCount());
			table.setRowSelectionInterval(0, 0);
			NewGame.find(dialog, AbstractButton.class, "Ok").doClick();
		});

		NewGame.await(() -> fleet.getTask() != null && fleet.getTask().getDestination() == destination);
	}
}
