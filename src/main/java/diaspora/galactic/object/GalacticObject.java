package diaspora.galactic.object;

import diaspora.command.ToolAction;
import diaspora.galactic.GalacticViewMode;
import diaspora.game.GameState;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.util.List;

/**
 * Anything shown on the galaxy map: systems, deep space regions and fleets. Coordinates are
 * galactic units (20000 to the parsec).
 */
public interface GalacticObject {
	/**
	 * Galactic units, 20000 to the parsec. DeepSpaceKey divides by this for distances and labels.
	 */
	public double getGalacticX();

	public double getGalacticY();

	/**
	 * @return the name shown when the object is picked on the map
	 */
	public String getGalacticPickName();

	/**
	 * @return the transform from the object's own coordinates to galactic coordinates
	 */
	public AffineTransform getGalacticPositionalTransform();

	/**
	 * Draws what lies beneath every object's foreground, such as links and routes.
	 */
	public void drawGalacticBackground(Graphics2D g, double zoomFactor, GalacticViewMode viewMode);

	/**
	 * Draws the object itself; objects that lie under clip (in device space) are added to
	 * selectable.
	 */
	public void drawGalacticForeground(Graphics2D g, double zoomFactor, Rectangle clip, List<GalacticObject> selectable, GalacticViewMode viewMode, GalacticObject selectedObject);

	/**
	 * @return the actions offered when the object is selected on the map
	 */
	public ToolAction[] getGalacticActions();

	/**
	 * @return the lines of the object's description, as shown for the given game state
	 */
	public String[] getDescription(GameState gameState);

	/**
	 * DeepSpace and SolarSystem always return false.
	 */
	public boolean isDestroyed();
}
