/*
 * Tests the add-ships button that the fleet's properties offer in wizard mode. The fleet view is
 * opened and the button clicked in one invokeLater task, because the wizard stays open until Ok or
 * Cancel. The test polls until the wizard shows and drives its controls on the event thread.
 * Choosing the first design with "add four" and pressing Ok must add four members to the fleet.
 */
package diaspora.solar.object.fleet;

import static diaspora.NewGame.showing;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import diaspora.DiasporaContext;
import diaspora.NewGame;
import diaspora.info.InfoFrame;

import java.awt.Container;
import java.awt.Window;

import javax.swing.AbstractButton;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The wizard that adds ships of the faction's designs to a fleet.
 */
class CreateFleetWizardTest {

	@Test
	void theFleetViewsButtonAddsFourOfADesignToTheFleet() throws Exception {
		DiasporaContext context = NewGame.startInCluster();
		Fleet fleet = context.getFactionManager().getPlayerFaction().getFleetsList().get(0);
		NewGame.await(() -> fleet.getSolarModel() != null && fleet.getOrbiting() != null);
		int members = fleet.getConstituents().size();
		// In wizard mode, as the Wizard menu turns it on, the fleet's properties offer the button on the Fleet tab.
		SwingUtilities.invokeLater(() -> {
			// Wizard mode is turned on before the fleet frame is shown on its Fleet tab, so the
			// button is present when it is searched for.
			context.getWizardState().setEnabled(true);
			context.getFrameManager().getFleetFrame().showInfo(fleet.getInfoGenerator(), "Fleet");
			for (Window w : Window.getWindows()) {
				if (w instanceof InfoFrame && w.isShowing() && ((InfoFrame) w).getTitle().equals("Fleet View"))
					NewGame.find(w, AbstractButton.class, "add ships to the fleet").doClick();
			}
		});
		// The wizard stays open until Ok or Cancel.
		NewGame.await(() -> showing(CreateFleetWizard.class) != null);
		CreateFleetWizard wizard = (CreateFleetWizard) showing(CreateFleetWizard.class);
		// The design table and the "add four" button are both found in the split pane's bottom
		// component.
		Container options = (Container) NewGame.find(wizard, JSplitPane.class, null).getBottomComponent();
		JTable designs = NewGame.find(options, JTable.class, null);
		NewGame.await(() -> designs.getRowCount() > 0);
		SwingUtilities.invokeAndWait(() -> {
			designs.setRowSelectionInterval(0, 0);
			NewGame.find(options, AbstractButton.class, "add four").doClick();
			// Ok is pressed in the same task, straight after "add four".
			NewGame.find(wizard, AbstractButton.class, "Ok").doClick();
		});
		NewGame.await(() -> !wizard.isShowing());
		// Closed by Ok rather than Cancel, so the wizard is not marked cancelled.
		assertFalse(wizard.isCancelled());
		assertEquals(members + 4, fleet.getConstituents().size());
	}
}
