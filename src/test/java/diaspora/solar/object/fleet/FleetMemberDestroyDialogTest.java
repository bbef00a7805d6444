package diaspora.solar.object.fleet;

import static diaspora.NewGame.showing;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import diaspora.DiasporaContext;
import diaspora.NewGame;
import diaspora.faction.Faction;
import diaspora.solar.object.fleet.member.FleetMember;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Destroying fleet members from the fleet view, through the destroy dialog.
 */
class FleetMemberDestroyDialogTest {

	@Test
	void confirmingDestroysTheSelectedMember() throws Exception {
		DiasporaContext context = NewGame.startInCluster();
		Faction player = context.getFactionManager().getPlayerFaction();
		Fleet fleet = player.getFleetsList().get(0);
		NewGame.await(() -> fleet.getSolarModel() != null && fleet.getOrbiting() != null);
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
		NewGame.await(() -> table.getRowCount() == before.size());
		SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(0, 0));
		// The tool bar's third button destroys the selected members.
		SwingUtilities.invokeLater(() -> {
			Component destroy = NewGame.find(panel[0], JToolBar.class, null).getComponent(2);
			((AbstractButton) destroy).doClick();
		});
		NewGame.await(() -> showing(FleetMemberDestroyDialog.class) != null);
		// The selected member waits in a fleet of its own; on Ok that fleet is destroyed, on Cancel it rejoins.
		Fleet doomed = player.getFleetsList().stream().filter(f -> f != fleet).findFirst().get();
		SwingUtilities.invokeAndWait(() -> NewGame.find(showing(FleetMemberDestroyDialog.class), AbstractButton.class, "Ok").doClick());
		NewGame.await(() -> doomed.isDestroyed());
		assertEquals(before.size() - 1, fleet.getConstituents().size());
		assertFalse(player.getFleetsList().contains(doomed));
	}
}
