package diaspora;

import diaspora.game.GameFactory;

import javax.swing.SwingUtilities;

/**
 * Starts the game: opens a new game on the Swing thread.
 */
public class Diaspora {

	public static void main(String[] args) {

		// Swing components must be built on the event thread, so the game opens there.
		SwingUtilities.invokeLater(GameFactory::createNewGame);
	}
}
