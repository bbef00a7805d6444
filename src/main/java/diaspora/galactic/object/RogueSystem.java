package diaspora.galactic.object;

import diaspora.DiasporaContext;
import diaspora.galactic.GalacticViewMode;
import diaspora.game.GameState;
import diaspora.solar.SolarModel;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.util.List;

/**
 * A galactic object that represents a rogue star system (i.e. a {@link SolarModel}).
 * 
 */
public class RogueSystem extends StealthyVolume
{
	/**
	 * Initialises a new RogueSystem.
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
	public RogueSystem(final double x, final double y, final SolarModel system, final DiasporaContext context)
	{
		// The superclass constructor must run first, because it sets the solarModel and context
		// fields that the rest of this class reads.
		super(x, y, system, context);

		// The model is linked back to this volume before the descriptor is built, so the model can
		// reach its galactic object from the start.
		system.setVolume(this);

		this.face = new SystemFace(this, system, context, COLOR, null);
	}

	private final SystemFace face;

	/**
	 * Colour of the system area.
	 */
	public static final Color COLOR = new Color(0.3f, 0.15f, 0.9f, 0.6f);

	/**
	 * Default label colour.
	 */
	public static final Color FONT_COLOR = new Color(0.75f, 0.75f, 0.75f, 0.6f);

	/**
	 * Label colour for remarkable systems.
	 */
	public static final Color FONT_COLOR_REMARKABLE = new Color(255, 50, 255);

	/**
	 * This draws the area, the player range and the labels. As a side effect it adds this system
	 * and its visible fleets to selectable when the area or a label overlaps clip. If it returns
	 * early, nothing is drawn and nothing becomes selectable.
	 */
	@Override
	public void drawGalacticForeground(final Graphics2D g, final double zoomFactor, final Rectangle clip,
			final List<GalacticObject> selectable, final GalacticViewMode viewMode,
			final GalacticObject selectedObject)
	{
		// show only if player has fleets present (or in wizard mode)
		if (!playerDetected)
		{
			// Detection latches. Once player fleets are seen, setPlayerDetected(true) keeps the
			// system drawn after they leave.
			if (this.solarModel.hasPlayerFleets())
			{
				this.setPlayerDetected(true);
			}
			else
			{
				if (!this.context.isWizardMode())
				{
					// A system that is undetected, outside wizard mode, is neither drawn nor
					// selectable.
					return;
				}
			}
		}

		this.face.drawGalacticForeground(g, zoomFactor, clip, selectable, viewMode, selectedObject);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public AffineTransform getGalacticPositionalTransform()
	{
		return AffineTransform.getTranslateInstance(this.x, this.y);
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
		return this.face.getDescription(gameState);
	}
}
