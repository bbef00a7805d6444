package diaspora.galactic.object;

import diaspora.DiasporaContext;
import diaspora.galactic.GalacticViewMode;
import diaspora.game.GameState;
import diaspora.solar.SolarModel;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.List;

/**
 * A galactic object that represents a star system on the cluster's arterial network (i.e. a
 * {@link SolarModel} with links). Unlike a {@link RogueSystem} it is always shown on the map.
 * 
 */
public class SolarSystem extends Volume
{
	/**
	 * Initialises a new SolarSystem.
	 * 
	 * @param x
	 *            x-coordinate.
	 * @param y
	 *            y-coordinate.
	 * @param system
	 *            The solar system model.
	 * @param context
	 *            The game context.
	 */
	public SolarSystem(final double x, final double y, final SolarModel system, final DiasporaContext context)
	{
		// The superclass constructor must run first, because it sets the solarModel and context
		// fields that the rest of this class reads.
		super(x, y, system, context);

		// The model is linked back to this volume before the descriptor is built, so the model can
		// reach its galactic object from the start.
		system.setVolume(this);

		// The face does the drawing and the description. Passing the starter colour marks this
		// system's label during game setup, if it is a starter system.
		this.face = new SystemFace(this, system, context, COLOR, FONT_COLOR_STARTER);
	}

	/**
	 * Declared after the constructor but assigned there. Because it is final, every constructor
	 * must set it exactly once.
	 */
	private final SystemFace face;

	/**
	 * Colour of the system area.
	 */
	public static final Color COLOR = new Color(0.9f, 0.8f, 0.3f, 0.6f);

	/**
	 * Label colour, while a new game is set up, of the systems the player can arrive in.
	 */
	public static final Color FONT_COLOR_STARTER = new Color(30, 150, 30);

	/**
	 * This draws the area, the player range and the labels. As a side effect it adds this system
	 * and its visible fleets to selectable when the area or a label overlaps clip.
	 */
	@Override
	public void drawGalacticForeground(final Graphics2D g, final double zoomFactor, final Rectangle clip,
			final List<GalacticObject> selectable, final GalacticViewMode viewMode,
			final GalacticObject selectedObject)
	{
		this.face.drawGalacticForeground(g, zoomFactor, clip, selectable, viewMode, selectedObject);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isDestroyed()
	{
		// never destroyed
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String[] getDescription(final GameState gameState)
	{
		// The face chooses scanned, basic or wizard text.
		return this.face.getDescription(gameState);
	}
}
