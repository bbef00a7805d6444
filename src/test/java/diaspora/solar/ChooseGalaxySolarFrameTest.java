/*
 * Tests the frame for choosing the arrival system, on a game from NewGame.setOut. It finds a
 * starter system and a non-starter one and checks that only the starter offers "arrive in this
 * system". It then selects each through its first galactic action: the far one leaves Accept
 * disabled and shows an unreachable message, while the starter enables it. Clicking Accept and
 * answering no must leave the game in INITIALIZE with no player fleet in the starter system.
 */
package diaspora.solar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import diaspora.DiasporaContext;
import diaspora.NewGame;
import diaspora.command.ToolAction;
import diaspora.game.GameState;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Choosing the system to arrive in, once the cluster has been charted.
 */
class ChooseGalaxySolarFrameTest {

	@Test
	void onlyAStarterSystemCanBeAcceptedAndDecliningKeepsChoosing() throws Exception {
		DiasporaContext context = NewGame.setOut();

		SolarModel starter = null;
		SolarModel other = null;
		// When several systems match, the last of each kind seen is kept; both a starter and a
		// non-starter must exist.
		for (SolarModel solarModel : context.getFrameManager().getGalaxyFrame().getGalacticModel().getSolarModelsByUID().values()) {
			if (solarModel.isStarterSystem())
				starter = solarModel;
			else
				other = solarModel;
		}
		assertTrue(tips(other.getVolume().getGalacticActions()).contains("view system"));
		assertFalse(tips(other.getVolume().getGalacticActions()).contains("arrive in this system"));
		assertTrue(tips(starter.getVolume().getGalacticActions()).contains("arrive in this system"));

		ChooseGalaxySolarFrame frame = (ChooseGalaxySolarFrame) context.getFrameManager().getSolarFrame();
		SolarModel far = other;
		SwingUtilities.invokeAndWait(() -> far.getVolume().getGalacticActions()[0].actionPerformed(null));
		assertFalse(NewGame.find(frame, AbstractButton.class, "Accept").isEnabled());
		assertEquals("system is unreachable", NewGame.find(frame, JLabel.class, null).getText());

		SolarModel near = starter;
		SwingUtilities.invokeAndWait(() -> near.getVolume().getGalacticActions()[0].actionPerformed(null));
		assertTrue(NewGame.find(frame, AbstractButton.class, "Accept").isEnabled());

		// Declining the confirmation leaves the player choosing.
		SwingUtilities.invokeLater(() -> NewGame.find(frame, AbstractButton.class, "Accept").doClick());
		// Accept is clicked with invokeLater because the modal confirmation it opens keeps the
		// event thread busy. answer presses the button labelled with the look and feel's No text.
		NewGame.answer("OptionPane.noButtonText");
		// The Accept handler returns once the confirmation is closed.
		SwingUtilities.invokeAndWait(() -> {
		});
		assertEquals(GameState.INITIALIZE, context.getGameStatusManager().getGameState());
		assertTrue(starter.getPlayerFleets().isEmpty());
	}

	/**
	 * Collects each action's short description, its tooltip text, in array order.
	 */
	private static List<String> tips(ToolAction[] actions) {
		List<String> tips = new ArrayList<String>();
		for (ToolAction action : actions)
			tips.add((String) action.getValue(Action.SHORT_DESCRIPTION));
		return tips;
	}
}
