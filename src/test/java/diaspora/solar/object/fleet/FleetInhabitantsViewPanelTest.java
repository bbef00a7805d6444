/*
 * Tests the fleet's inhabitant figures. The first test builds inhabitants and shipyard panels for
 * the player's first fleet on the event thread. It polls until the per-row male and female counts
 * sum to the fleet's total and the shipyard view has one row per member, then disposes both
 * panels. The second test gives a fresh general fleet two males, at indexes one and two, and kills
 * one under the lock with a fixed seed. It checks that one remains and none appears at index zero.
 */
package diaspora.solar.object.fleet;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.assertEquals;

import diaspora.DiasporaContext;
import diaspora.NewGame;
import diaspora.installation.ShipyardSummary;
import diaspora.installation.StartedFleet;
import diaspora.solar.object.fleet.member.Designation;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The fleet's inhabitants and shipyard panels, as the fleet's info frame builds them.
 */
class FleetInhabitantsViewPanelTest {

	@Test
	void thePanelsShowTheFleetsPeopleAndMembers() throws Exception {
		DiasporaContext context = NewGame.startInCluster();
		Fleet fleet = context.getFactionManager().getPlayerFaction().getFleetsList().get(0);
		NewGame.await(() -> fleet.getSolarModel() != null && fleet.getOrbiting() != null);
		// One-element arrays let the lambda run on the event thread hand the panels back to the
		// test thread.
		FleetInhabitantsViewPanel[] inhabitants = new FleetInhabitantsViewPanel[1];
		FleetShipyardViewPanel[] shipyards = new FleetShipyardViewPanel[1];
		SwingUtilities.invokeAndWait(() -> {
			inhabitants[0] = new FleetInhabitantsViewPanel(fleet, context);
			shipyards[0] = new FleetShipyardViewPanel(fleet, context);
		});
		// The people by age add up to the fleet's inhabitants, once its image has arrived.
		JTable table = inhabitants[0].getTable();
		long people = fleet.getTotalInhabitants();
		NewGame.await(() -> {
			long total = 0L;
			for (int row = 0; row < table.getRowCount(); row++)
				total += inhabitants[0].getMales(row) + inhabitants[0].getFemales(row);
			// people must be positive, and the sum over every table row must equal it.
			return people > 0 && total == people;
		});
		// The shipyard view lists each of the fleet's members.
		FleetShipyardView view = (FleetShipyardView) NewGame.find(shipyards[0], JTable.class, null).getModel();
		NewGame.await(() -> view.getRowCount() == fleet.getConstituents().size());
		for (int row = 0; row < view.getRowCount(); row++) {
			assertTrue(fleet.getConstituents().contains(view.getMember(row)));
			// Column 1 holds a ShipyardSummary whose capacity must match the member's own summary.
			assertEquals(view.getMember(row).getShipyardSummary().getShipyardCapacity(), ((ShipyardSummary) view.getValueAt(row, 1)).getShipyardCapacity());
		}
		SwingUtilities.invokeAndWait(() -> {
			inhabitants[0].dispose();
			shipyards[0].dispose();
		});
	}

	@Test
	void killingTakesOnlyPeopleWhoAreThere() throws Exception {
		DiasporaContext context = NewGame.start();
		Fleet fleet = StartedFleet.create(context, Designation.General).getFleet();
		// Both arrays are sized INHABITANT_MAX_AGE; only males[1] and males[2] are set, so the
		// fleet holds two people.
		long[] males = new long[Fleet.INHABITANT_MAX_AGE];
		long[] females = new long[Fleet.INHABITANT_MAX_AGE];
		males[1] = 1L;
		males[2] = 1L;
		NewGame.locked(() -> {
			fleet.setInhabitants(males, females);
			// One kill of two falls to the random pass; this seed draws the first inhabitant.
			context.getRandomizer().setSeed(0L);
			fleet.killInhabitants(1L);
		});
		assertEquals(1L, fleet.getTotalInhabitants());
		assertEquals(0L, fleet.getMaleInhabitants()[0]);
		// The check does not say which of the two remains, only that one is left across indexes 1
		// and 2.
		assertEquals(1L, fleet.getMaleInhabitants()[1] + fleet.getMaleInhabitants()[2]);
	}
}
