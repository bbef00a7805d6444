package diaspora.solar.object.fleet;

import static diaspora.NewGame.showing;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import diaspora.DiasporaContext;
import diaspora.NewGame;
import diaspora.solar.action.SolarObjectAction;
import diaspora.solar.object.SolarObject;

import java.awt.Window;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.jupiter.api.Test;

/**
 * The fleet's build-base action on a planet: it orbits the planet, then asks for the base in the
 * add-structure dialog and adds it to the fleet.
 */
class BuildBaseActionTest {

	@Test
	void buildingABaseOnAPlanetAddsTheChosenDesignToTheFleet() throws Exception {
		DiasporaContext context = NewGame.startInCluster();
		Fleet fleet = context.getFactionManager().getPlayerFaction().getFleetsList().get(0);
		NewGame.await(() -> fleet.getSolarModel() != null && fleet.getOrbiting() != null);
		context.getClock().setRate(16384);
		if (context.getClock().isPaused())
			context.getClock().release();
		int members = fleet.getConstituents().size();
		// The action the solar window offers for a click on an object.
		SolarObjectAction order = NewGame.solarObjectAction(fleet, "Build base station");
		// The first rocky planet that is a valid target and offers at least one parameter; with
		// none, the assertion below fails.
		SolarObject planet = null;
		for (SolarObject p : fleet.getSolarModel().getRockyPlanets()) {
			if (planet == null && order.isValidTarget(0, p) && !order.getParameters(0, p).isEmpty())
				planet = p;
		}
		assertTrue(planet != null);
		SolarObject site = planet;
		// The first offered parameter is handed to the order as the building zone.
		Object zone = order.getParameters(0, site).get(0);
		// Queued rather than run in place, so this thread can answer the dialogs the order opens.
		NewGame.lockedLater(() -> order.act(null, 0, site, zone, context.getClock()));
		// Should other factions occupy the system, the build asks first: proceed.
		NewGame.await(() -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing() && NewGame.find(w, JOptionPane.class, null) != null)
					NewGame.find(w, AbstractButton.class, UIManager.getString("OptionPane.okButtonText")).doClick();
			}
			return showing(AddStructureDialog.class) != null;
		});
		Window dialog = showing(AddStructureDialog.class);
		JTable designs = NewGame.find(dialog, JTable.class, null);
		NewGame.await(() -> designs.getRowCount() > 0);
		SwingUtilities.invokeAndWait(() -> {
			designs.setRowSelectionInterval(0, 0);
			NewGame.find(dialog, AbstractButton.class, "Ok").doClick();
		});
		NewGame.await(() -> fleet.getConstituents().size() == members + 1);
		// Unlike a station, a base links the fleet to the planet it was built on.
		assertEquals(site, fleet.getLinkedPlanet());
	}
}
