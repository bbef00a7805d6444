/*
 * Drives the Swing UI of a new cluster game from the system info view to the world view. It finds
 * the first visitable planet, opens its system's info, selects the planet's table row and clicks
 * the view world button. It then checks that the world frame shows with the planet's name as
 * title, and that its canvas paints more than a plain background.
 */
package diaspora.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import diaspora.DiasporaContext;
import diaspora.NewGame;
import diaspora.info.InfoFrame;
import diaspora.solar.SolarModel;
import diaspora.solar.object.SolarObject;
import diaspora.solar.object.VisitablePlanet;

import java.awt.Window;
import java.awt.image.BufferedImage;
import java.util.HashSet;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class GameWorldFrameTest {

	@Test
	void viewWorldShowsThePlanetsSurface() throws Exception {
		DiasporaContext context = NewGame.startInCluster();

		// A system with a planet that fleets can visit.
		SolarModel system = null;
		SolarObject planet = null;
		for (SolarModel solarModel : context.getFrameManager().getGalaxyFrame().getGalacticModel().getSolarModelsByUID().values()) {
			for (SolarObject object : solarModel.getSystemObjects()) {
				// Testing planet == null keeps the first visitable planet found, so system and
				// planet always belong together.
				if (planet == null && object instanceof VisitablePlanet) {
					system = solarModel;
					planet = object;
				}
			}
		}
		// Copied to effectively final locals so that the Swing lambdas can use them.
		SolarModel chosen = system;
		SwingUtilities.invokeAndWait(() -> context.getFrameManager().getSystemInfoFrame().showInfo(chosen.getInfoGenerator()));

		InfoFrame info = null;
		// The info frame is found among all windows by its title; if several match, the last one
		// wins.
		for (Window w : Window.getWindows()) {
			if (w instanceof InfoFrame && w.isShowing() && "System View".equals(((InfoFrame) w).getTitle()))
				info = (InfoFrame) w;
		}
		InfoFrame frame = info;
		String name = planet.getName();
		SwingUtilities.invokeAndWait(() -> {
			JTable table = NewGame.find(frame, JTable.class, null);
			// Rows are matched on column 0 against the planet name; with duplicate names, the
			// selection ends on the last match.
			for (int row = 0; row < table.getRowCount(); row++) {
				if (name.equals(table.getValueAt(row, 0)))
					table.getSelectionModel().setSelectionInterval(row, row);
			}
			NewGame.find(frame, AbstractButton.class, "view world").doClick();
		});

		GameWorldFrame world = (GameWorldFrame) context.getFrameManager().getWorldFrame();
		assertTrue(world.isShowing());
		assertEquals(name, world.getTitle());

		// The canvas draws the surface, not the blank background alone.
		WorldCanvas canvas = NewGame.find(world, WorldCanvas.class, null);
		// The image takes the canvas's current size; a zero width or height makes the
		// BufferedImage constructor throw.
		BufferedImage image = new BufferedImage(canvas.getWidth(), canvas.getHeight(), BufferedImage.TYPE_INT_RGB);
		SwingUtilities.invokeAndWait(() -> canvas.paint(image.getGraphics()));
		Set<Integer> colours = new HashSet<Integer>();
		// Samples every seventh pixel along the middle row; a 700-pixel-wide canvas gives 100
		// samples, and more than ten distinct colours must appear.
		for (int x = 0; x < image.getWidth(); x += 7)
			colours.add(image.getRGB(x, image.getHeight() / 2));
		assertTrue(colours.size() > 10, colours.toString());
	}
}
