package diaspora;

import diaspora.game.GameFactory;
import diaspora.game.InitialFleetViewFrame;

import java.awt.Frame;
import java.lang.reflect.Field;

import javax.swing.SwingUtilities;

/**
 * Test fixture: starts a new game as the start class does, and hands back its context while the
 * new-game screen is open.
 */
public final class NewGame {

	private NewGame() {
	}

	public static DiasporaContext start() throws Exception {

		SwingUtilities.invokeAndWait(GameFactory::createNewGame);

		InitialFleetViewFrame frame = null;
		for (Frame f : Frame.getFrames()) {
			if (f instanceof InitialFleetViewFrame && f.isDisplayable()) {
				frame = (InitialFleetViewFrame) f;
			}
		}
		Field field = InitialFleetViewFrame.class.getDeclaredField("context");
		field.setAccessible(true);
		return (DiasporaContext) field.get(frame);
	}
}
