package diaspora.galactic.object;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import diaspora.DiasporaContext;
import diaspora.NewGame;
import diaspora.galactic.GalaxyFrame;
import diaspora.solar.SolarModel;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class VolumeTest {

	/**
	 * The galaxy window hides and shows itself again while the game is initialised; the progress
	 * dialog must not come back with it and stop the work.
	 */
	@Test
	void arrivingFromTheGalaxyWindowStartsTheGameThere() throws Exception {
		DiasporaContext context = NewGame.setOut();
		GalaxyFrame frame = context.getFrameManager().getGalaxyFrame();

		// If several systems are starters the last one found is used; if none is, the test fails
		// on the next line.
		SolarModel starter = null;
		for (SolarModel solarModel : frame.getGalacticModel().getSolarModelsByUID().values()) {
			if (solarModel.isStarterSystem())
				starter = solarModel;
		}
		Volume volume = starter.getVolume();
		// Waits until the galaxy window shows the volume, so the arrival button exists when it is
		// looked for.
		SwingUtilities.invokeAndWait(() -> frame.locateGalactic(volume));
		// Clicked later on the event thread so the test thread is free to answer the confirmation
		// that follows.
		SwingUtilities.invokeLater(() -> NewGame.find(frame, AbstractButton.class, "arrive in this system").doClick());
		NewGame.answer("OptionPane.yesButtonText");
		NewGame.awaitArrival(context);

		// The player's first fleet must now be in the chosen starter system.
		assertSame(starter, context.getFactionManager().getPlayerFaction().getFleetsList().get(0).getSolarModel());
		// Arrival is no longer offered.
		assertNull(NewGame.find(frame, AbstractButton.class, "arrive in this system"));
	}
}
