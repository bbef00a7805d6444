/*
 * Checks that launching through the main method opens a new initial fleet screen whose "Set out"
 * button becomes enabled before NewGame's wait runs out.
 */
package diaspora;

import diaspora.game.InitialFleetViewFrame;

import java.awt.Frame;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;

import org.junit.jupiter.api.Test;

class DiasporaTest {

	@Test
	void theStartClassOpensTheNewGameScreen() throws Exception {
		// Frames open before the launch are noted, so a screen left over from another test is not
		// counted.
		List<Frame> before = Arrays.asList(Frame.getFrames());

		Diaspora.main(new String[0]);

		NewGame.await(() -> {
			for (Frame f : Frame.getFrames()) {
				if (f instanceof InitialFleetViewFrame && f.isShowing() && !before.contains(f))
					return NewGame.find(f, AbstractButton.class, "Set out").isEnabled();
			}
			return false;
		});
	}
}
