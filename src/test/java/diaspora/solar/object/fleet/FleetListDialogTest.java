/*
 * Drives the fleet list editor end to end on a started cluster game. The editor is opened, and its
 * "add fleet" button opens the multi-fleet dialog. Every listed fleet is then selected and
 * confirmed there, and the editor's own Ok hands back a constant whose fleets must equal the
 * player's. A call that waits on a dialog is queued with invokeLater, other Swing work runs
 * through invokeAndWait, and NewGame.await polls for each window to appear or close.
 */
package diaspora.solar.object.fleet;

import static diaspora.NewGame.showing;
import static org.junit.jupiter.api.Assertions.assertEquals;

import diaspora.DiasporaContext;
import diaspora.NewGame;
import diaspora.agent.term.FleetListDialog;
import diaspora.agent.term.MultiFleetDialog;
import diaspora.agent.term.TermEditorUtil;
import diaspora.agent.term.constant.FleetListConstant;
import diaspora.faction.Faction;

import java.awt.Window;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The fleet list editor of the agent terms: a fleet is picked through the multi-fleet dialog and
 * the list is confirmed.
 */
class FleetListDialogTest {

	@Test
	void aFleetPickedInTheListIsHandedBack() throws Exception {
		DiasporaContext context = NewGame.startInCluster();
		Faction player = context.getFactionManager().getPlayerFaction();
		Fleet fleet = player.getFleetsList().get(0);
		NewGame.await(() -> fleet.getSolarModel() != null && fleet.getOrbiting() != null);
		AtomicReference<FleetListConstant> result = new AtomicReference<>();
		// The editor's result only exists once it closes, so the call is queued and its return
		// value is stored in the AtomicReference for the test thread to read later.
		SwingUtilities.invokeLater(() -> result.set(TermEditorUtil.showFleetListConstantDialog(context, new JPanel(), player, null)));
		NewGame.await(() -> showing(FleetListDialog.class) != null);
		// "add fleet" opens the multi-fleet dialog, which lists the faction's fleets.
		SwingUtilities.invokeLater(() -> NewGame.find(showing(FleetListDialog.class), AbstractButton.class, "add fleet").doClick());
		NewGame.await(() -> showing(MultiFleetDialog.class) != null);
		SwingUtilities.invokeAndWait(() -> {
			Window multi = showing(MultiFleetDialog.class);
			JTable table = NewGame.find(multi, JTable.class, null);
			assertEquals(player.getFleets().size(), table.getRowCount());
			// Rows 0 through getRowCount() - 1 select every fleet; with three fleets that is rows
			// 0 to 2.
			table.setRowSelectionInterval(0, table.getRowCount() - 1);
			NewGame.find(multi, AbstractButton.class, "Ok").doClick();
		});
		// Both conditions are needed: the multi-fleet dialog closing does not by itself show that
		// the picked fleets have reached the editor's table.
		NewGame.await(() -> showing(MultiFleetDialog.class) == null
				&& NewGame.find(showing(FleetListDialog.class), JTable.class, null).getRowCount() == player.getFleets().size());
		SwingUtilities.invokeAndWait(() -> NewGame.find(showing(FleetListDialog.class), AbstractButton.class, "Ok").doClick());
		NewGame.await(() -> result.get() != null);
		// Comparing as sets ignores the order of the returned fleets.
		assertEquals(Set.copyOf(player.getFleets()), Set.copyOf(result.get().getValue().getFleets()));
	}
}
