package diaspora.solar.object.fleet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import diaspora.DiasporaContext;
import diaspora.NewGame;

import java.awt.Container;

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
	void addingFourOfADesignPutsFourShipsInTheFleet() throws Exception {
		DiasporaContext context = NewGame.startInCluster();
		Fleet fleet = context.getFactionManager().getPlayerFaction().getFleetsList().get(0);
		NewGame.await(() -> fleet.getSolarModel() != null && fleet.getOrbiting() != null);
		int members = fleet.getConstituents().size();
		CreateFleetWizard[] wizard = new CreateFleetWizard[1];
		// Opened as the fleet view opens it; setVisible blocks until Ok or Cancel.
		SwingUtilities.invokeLater(() -> {
			wizard[0] = new CreateFleetWizard(null, fleet, context);
			wizard[0].pack();
			wizard[0].setVisible(true);
			wizard[0].dispose();
		});
		NewGame.await(() -> wizard[0] != null && wizard[0].isShowing());
		Container options = (Container) NewGame.find(wizard[0], JSplitPane.class, null).getBottomComponent();
		JTable designs = NewGame.find(options, JTable.class, null);
		NewGame.await(() -> designs.getRowCount() > 0);
		SwingUtilities.invokeAndWait(() -> {
			designs.setRowSelectionInterval(0, 0);
			NewGame.find(options, AbstractButton.class, "add four").doClick();
			NewGame.find(wizard[0], AbstractButton.class, "Ok").doClick();
		});
		NewGame.await(() -> !wizard[0].isShowing());
		assertFalse(wizard[0].isCancelled());
		assertEquals(members + 4, fleet.getConstituents().size());
	}
}
