/*
 * Drives new-game start-up through NewGame and the initial fleet screen. The tests check the
 * paused INITIALIZE state of a fresh game and the ACTIVE state after a cluster start. They also
 * check how the cluster-size spinner steps and the galaxy it charts, and how the fleet-size combo
 * box and the ship-count table keep each other in step. Each test finds the displayable
 * InitialFleetViewFrame among the open frames and works its components through invokeAndWait.
 * Reads made afterwards therefore see the finished change.
 */
package diaspora.game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import diaspora.DiasporaContext;
import diaspora.NewGame;
import diaspora.faction.Faction;
import diaspora.faction.Group;
import diaspora.galactic.GalaxyFrame;
import diaspora.solar.SolarModel;
import diaspora.solar.object.fleet.Fleet;

import java.awt.Frame;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class NewGameTest {

	@Test
	void newGameOpensTheInitialFleetScreenWithThePausedClock() throws Exception {

		DiasporaContext context = NewGame.start();

		assertEquals(GameState.INITIALIZE, context.getGameStatusManager().getGameState());
		// A fresh game sits in INITIALIZE with the clock paused; nothing advances until the player
		// sets out.
		assertTrue(context.getClock().isPaused());

		Faction player = context.getFactionManager().getPlayerFaction();
		assertTrue(player.isPlayerFaction());
		assertFalse(player.getShipDesignsList().isEmpty());

		// A second new game in the session gives the player the group's colour again.
		Faction again = NewGame.start().getFactionManager().getPlayerFaction();
		// The second game's player faction is a new object, yet its primary colour equals the
		// Human group's, so a colour from the earlier game does not carry over.
		assertEquals(Group.Human.getPrimaryColor(), again.getFactionColours().getPrimaryColor());
	}

	@Test
	void startingInTheClusterLeavesTheGameActiveWithThePlayersFleetInTheChosenSystem() throws Exception {

		DiasporaContext context = NewGame.startInCluster();

		assertEquals(GameState.ACTIVE, context.getGameStatusManager().getGameState());
		assertTrue(context.getFactionManager().getFactions().size() > 1);
		// The managers recover once for a new game, so there is one independent faction.
		assertEquals(1L, context.getFactionManager().getFactions().stream().filter(f -> f.getGroup() == Group.Independent).count());

		// The player's first fleet must sit in a starter system and be listed among that system's
		// player fleets.
		Fleet fleet = context.getFactionManager().getPlayerFaction().getFleetsList().get(0);
		SolarModel chosen = fleet.getSolarModel();
		assertTrue(chosen.isStarterSystem());
		assertTrue(chosen.getPlayerFleets().contains(fleet));

		// The standard fleet: two ships of each design, the size kept with the player.
		Faction player = context.getFactionManager().getPlayerFaction();
		// The Standard size gives two ships for each design; for example, 5 designs would give 10
		// constituents.
		assertEquals(2 * player.getShipDesignsList().size(), fleet.getConstituents().size());
		// The chosen size is kept on the player faction as its ordinal under AI integer key 57.
		assertEquals((long) InitialFleetSize.Standard.ordinal(), player.getAIIntegerValue(57));
	}

	@Test
	void theClusterSpinnersArrowsStepWithinItsBoundsAndSetOutChartsTheChosenSize() throws Exception {
		DiasporaContext context = NewGame.start();
		InitialFleetViewFrame frame = null;
		for (Frame f : Frame.getFrames()) {
			// isDisplayable skips initial-fleet frames that other tests have already disposed.
			if (f instanceof InitialFleetViewFrame && f.isDisplayable())
				frame = (InitialFleetViewFrame) f;
		}
		JSpinner systems = NewGame.find(frame, JSpinner.class, null);
		JFormattedTextField typed = ((JSpinner.DefaultEditor) systems.getEditor()).getTextField();
		AbstractButton up = (AbstractButton) systems.getComponent(0);
		AbstractButton down = (AbstractButton) systems.getComponent(1);

		SwingUtilities.invokeAndWait(up::doClick);
		assertEquals(160, ((Number) systems.getValue()).intValue());
		// A typed number is taken, and the arrows step from it and stop at the bounds.
		SwingUtilities.invokeAndWait(() -> typed.setText("60"));
		SwingUtilities.invokeAndWait(down::doClick);
		SwingUtilities.invokeAndWait(down::doClick);
		// From the typed 60, the first down press gives 50 and the second is held there, so 50 is
		// the lower bound.
		assertEquals(50, ((Number) systems.getValue()).intValue());

		AbstractButton setOut = NewGame.find(frame, AbstractButton.class, "Set out");
		SwingUtilities.invokeAndWait(setOut::doClick);
		// With 50 systems chosen, the restored cluster holds 40 solar models and 10 rogue systems,
		// 10 being a fifth of 50; await polls until both counts match and fails if they never do.
		GalaxyFrame galaxy = context.getFrameManager().getGalaxyFrame();
		// The model fills while the cluster is restored, a fifth of it rogue systems; another size times out.
		NewGame.await(() -> galaxy.getGalacticModel() != null && galaxy.getGalacticModel().getSolarModelsByUID().size() == 40
				&& galaxy.getGalacticModel().getRogueSystemsByUID().size() == 10);
	}

	@Test
	void fleetSizesFillTheShipCountsAndAComposedFleetIsEccentric() throws Exception {
		NewGame.start();
		InitialFleetViewFrame frame = null;
		for (Frame f : Frame.getFrames()) {
			if (f instanceof InitialFleetViewFrame && f.isDisplayable())
				frame = (InitialFleetViewFrame) f;
		}
		JComboBox<?> size = NewGame.find(frame, JComboBox.class, null);
		JTable table = NewGame.find(frame, JTable.class, null);
		AbstractButton setOut = NewGame.find(frame, AbstractButton.class, "Set out");

		// Small puts one ship of each design into column 3, the per-design count.
		SwingUtilities.invokeAndWait(() -> size.setSelectedItem(InitialFleetSize.Small));
		for (int row = 0; row < table.getRowCount(); row++)
			assertEquals(1, table.getModel().getValueAt(row, 3));

		// Emptying the fleet by hand makes it eccentric, and an empty fleet cannot set out.
		SwingUtilities.invokeAndWait(() -> {
			for (int row = 0; row < table.getRowCount(); row++)
				table.getModel().setValueAt(0, row, 3);
		});
		// Counts of 0 in every row no longer match a preset size, so the combo box switches itself
		// to Eccentric.
		assertEquals(InitialFleetSize.Eccentric, size.getSelectedItem());
		assertFalse(setOut.isEnabled());

		// Any nonzero count, here 3 ships of the first design, is enough to re-enable Set out.
		SwingUtilities.invokeAndWait(() -> table.getModel().setValueAt(3, 0, 3));
		assertTrue(setOut.isEnabled());
	}
}
