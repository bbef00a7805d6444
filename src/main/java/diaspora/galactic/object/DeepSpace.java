package diaspora.galactic.object;

import diaspora.DiasporaContext;
import diaspora.command.ToolAction;
import diaspora.galactic.GalacticViewMode;
import diaspora.game.GameState;
import diaspora.solar.SolarModel;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.util.List;

/**
 * A region of deep space that fleets have jumped to: a volume with an empty solar model of its own,
 * named by its {@link DeepSpaceKey}. It is shown only where the player can see it.
 */
public class DeepSpace extends StealthyVolume {
	/**
	 * Colour of the region's marker.
	 */
	public static final Color COLOR = new Color(0.6f, 0.6f, 0.6f, 0.6f);

	/**
	 * Marker: a diamond of radius 500 centred on the region.
	 */
	private static final Path2D.Double MARKER = new Path2D.Double();

	static {
		MARKER.moveTo(0d, -500d);
		MARKER.lineTo(500d, 0d);
		MARKER.lineTo(0d, 500d);
		MARKER.lineTo(-500d, 0d);
		MARKER.closePath();
	}

	private final DeepSpaceKey key;

	public DeepSpace(final DeepSpaceKey key, final SolarModel solarModel, final DiasporaContext context) {
		super(key.getX(), key.getY(), solarModel, context);

		this.key = key;

		// The key's coordinates become the galactic position. The model is then tied back to this
		// volume, after the superclass has set its fields.
		solarModel.setVolume(this);
	}

	public DeepSpaceKey getKey() {
		return key;
	}

	/**
	 * Deep space is only viewed and inspected; fleets reach it through their own jump commands.
	 */
	@Override
	public ToolAction[] getGalacticActions() {
		return new ToolAction[] {viewAction, infoAction};
	}

	@Override
	public ToolAction[] getTabularActions() {
		return new ToolAction[] {locateAction, viewAction, infoAction};
	}

	@Override
	public void drawGalacticForeground(final Graphics2D g, final double zoomFactor, final Rectangle clip,
			final List<GalacticObject> selectable, final GalacticViewMode viewMode,
			final GalacticObject selectedObject) {
		// Empty regions are not drawn; others only once detected (or in wizard mode).
		if (!solarModel.hasFleets())
			return;

		// The first draw that finds player fleets here sets the flag, and this class never clears
		// it. Wizard mode shows the region without setting it.
		if (!playerDetected) {
			if (solarModel.hasPlayerFleets())
				setPlayerDetected(true);
			else if (!context.isWizardMode())
				return;
		}

		final AffineTransform originalTransform = g.getTransform();

		g.transform(getGalacticPositionalTransform());
		// The marker keeps a steady size on screen once zoomed out far enough.
		final double scale = Math.max(1d, 0.004d / zoomFactor);
		// For example, zoom 0.001 draws at scale 4 and zoom 0.002 at scale 2; from zoom 0.004 up
		// the scale stays 1.
		g.scale(scale, scale);

		g.setColor(selectedObject == this ? Color.WHITE : COLOR);
		g.fill(MARKER);

		// The hit test runs while the marker's transform is still in place, so the device-space
		// clip is compared with the marker as drawn.
		final boolean hit = clip != null && g.hit(clip, MARKER, false);

		// The transform is restored before selectables are added, so later objects draw in
		// galactic coordinates.
		g.setTransform(originalTransform);

		if (hit)
			SystemFace.addSelectable(this, solarModel, context, selectable);
	}

	@Override
	public boolean isDestroyed() {
		return false;
	}

	@Override
	public String[] getDescription(final GameState gameState) {
		// Monitoring or wizard mode counts every fleet; otherwise only the player's own fleets are
		// counted, and sightings are not.
		final int fleets = (isPlayerMonitored() || context.isWizardMode()) ? solarModel.getFleets().size() : solarModel.getPlayerFleets().size();

		return new String[] {
				solarModel.getName(),
				fleets == 1 ? "1 fleet" : fleets + " fleets"
		};
	}
}
