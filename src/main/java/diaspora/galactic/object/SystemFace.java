package diaspora.galactic.object;

import diaspora.DiasporaContext;
import diaspora.alliance.Alliance;
import diaspora.faction.Attitude;
import diaspora.faction.Faction;
import diaspora.galactic.GalacticViewMode;
import diaspora.game.GameState;
import diaspora.solar.SolarCanvas;
import diaspora.solar.SolarModel;
import diaspora.solar.object.fleet.Fleet;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.util.List;
import java.util.Set;

/**
 * How a star system volume shows on the galaxy map, shared by {@link RogueSystem} and
 * {@link SolarSystem}: its area, the player range, the labels and the description.
 */
final class SystemFace
{
	/**
	 * @param volume
	 *            The system volume drawn.
	 * @param system
	 *            The solar system model.
	 * @param context
	 *            The game context.
	 * @param color
	 *            Colour of the system area.
	 * @param fontColorStarter
	 *            Label colour, while a new game is set up, of the systems the player can arrive
	 *            in; null where none is marked.
	 */
	SystemFace(final Volume volume, final SolarModel system, final DiasporaContext context, final Color color,
			final Color fontColorStarter)
	{
		this.volume = volume;
		this.solarModel = system;
		this.context = context;
		this.color = color;
		this.fontColorStarter = fontColorStarter;
		// Built once per face; getDescription reuses it for every call.
		this.descriptor = new SolarModelDescriptor(system);
	}

	private final Volume volume;

	private final SolarModel solarModel;

	private final DiasporaContext context;

	private final Color color;

	private final Color fontColorStarter;

	private final SolarModelDescriptor descriptor;

	// galactic area: circle of radius 1000 centred on the system
	private static final Area AREA = new Area(new Ellipse2D.Double(-1000d, -1000d, 2000d, 2000d));

	/**
	 * Label colours are taken from RogueSystem and Volume, so both kinds of system share them.
	 */
	private static final Color FONT_COLOR = RogueSystem.FONT_COLOR;

	private static final Color FONT_COLOR_REMARKABLE = RogueSystem.FONT_COLOR_REMARKABLE;

	private static final Color FONT_COLOR_SCANNED = Volume.FONT_COLOR_SCANNED;

	/**
	 * This draws the area, the player range and the labels. As a side effect it adds the system
	 * and its visible fleets to selectable when the area or a label overlaps clip.
	 */
	void drawGalacticForeground(final Graphics2D g, final double zoomFactor, final Rectangle clip,
			final List<GalacticObject> selectable, final GalacticViewMode viewMode,
			final GalacticObject selectedObject)
	{
		// Any shape below that hits sets this. The volume and its fleets are added once, after the
		// transform is restored, however many shapes hit.
		boolean selectableTmp = false;

		// The positional and font transforms below are stacked on top of this one. Restoring it at
		// the end keeps later objects in galactic coordinates.
		final AffineTransform originalTransform = g.getTransform();

		// draw face
		g.transform(this.volume.getGalacticPositionalTransform());
		// The area is filled in the system's own coordinates: a circle of radius 1000 galactic
		// units.
		g.setColor(this.color);
		g.fill(AREA);
		// hit() maps AREA through the current transform, so a clip in device space is compared
		// with the system's on-screen circle.
		if (clip != null && g.hit(clip, AREA, false)) // want partially contained objects
		{
			selectableTmp = true;
		}

		// draw player fleets range
		if (this.volume.playerSEWRange > 0d)
		{
			// Each unit of SEW range is 20000 galactic units of radius. For example, a range of
			// 0.05 gives radius 1000, the same size as AREA.
			final double radius = this.volume.playerSEWRange * 20000d;
			// The outline width is 1/zoomFactor so it stays about one pixel wide on screen. The
			// original stroke is restored so label borders are unaffected.
			final Stroke originalStroke = g.getStroke();
			final Ellipse2D.Double range1 = new Ellipse2D.Double(-radius, -radius, radius * 2d, radius * 2d);

			// Fill
			g.setColor(this.context.getFactionManager().getPlayerFaction().getFactionColours().getRangeColor());
			// Drawn before the font transform, so the range circle stays in the system's galactic
			// coordinates.
			g.fill(range1);

			// Stroke
			g.setStroke(SolarCanvas.getStroke((float) (1d / zoomFactor)));
			g.setColor(this.context.getFactionManager().getPlayerFaction().getFactionColours().getFadedColor());
			g.draw(range1);

			// Reset
			g.setStroke(originalStroke);
		}

		// draw labels. adjust scale relative to zoom
		g.transform(this.getFontTransform(zoomFactor));
		// Metrics are read after the font transform, so widths and ascent are in label units that
		// the transform then scales.
		final FontMetrics fm = g.getFontMetrics();
		// Remarkable mode shows a remarks box or the brief label. Every other mode picks its label
		// by zoom.
		if (viewMode == GalacticViewMode.Remarkable)
		{
			final String[] remarks = this.getRemarks();
			// The full remarks box needs zoom of at least 0.0006, at least one remark, and a scan
			// or wizard mode. Otherwise only the brief system label is shown.
			if (zoomFactor >= 0.0006d && remarks.length > 0 && (this.volume.isPlayerScanned() || this.context.isWizardMode()))
			{
				final String[] desc = new String[1 + remarks.length];
				desc[0] = String.format("%s (%s)", this.solarModel.getName(), this.solarModel.getBriefSystem());
				for (int i = 0; i < remarks.length; i++)
				{
					desc[i + 1] = remarks[i];
				}

				// The box is as wide as its widest line.
				int width = 0;
				for (int i = 0; i < desc.length; i++)
				{
					width = Math.max(width, fm.stringWidth(desc[i]));
				}
				// Line spacing is the ascent alone; descent and leading are not added.
				final int height = fm.getAscent();

				// The baseline is at y = 0, so the box starts at -height-2 with 2 units of
				// padding. For example, ascent 12, 3 lines and width 80 give a box at (0,-14) of
				// size 84x40.
				final Rectangle2D.Double bounds = new Rectangle2D.Double(0d, -height - 2, width + 4,
						height * desc.length + 4);
				if (clip != null && g.hit(clip, bounds, false)) // want partially contained objects
				{
					selectableTmp = true;
				}

				// draw remarks box
				g.setColor(Color.BLACK);
				// Filled black first, so the border and text draw over an opaque backing.
				g.fill(bounds);

				if (selectedObject == this.volume)
				{
					g.setColor(Color.WHITE);
					g.draw(bounds);
					// Set after the white border, so the text below is drawn in the label colour.
					g.setColor(this.getLabelColor(viewMode));
				}
				else
				{
					// draw border in label colour
					g.setColor(this.getLabelColor(viewMode));
					g.draw(bounds);
				}

				// draw remarks text
				for (int i = 0; i < desc.length; i++)
				{
					// Line i sits on baseline -2 + height*i, so the first line is drawn above the
					// origin.
					g.drawString(desc[i], 2, -2 + height * i);
				}
			}
			else
			{
				// The box and the hit area include the leading space.
				final String string = " " + this.solarModel.getBriefSystem();
				if (selectedObject == this.volume)
				{
					// draw black box to provide backing for selection box
					final int width = fm.stringWidth(string);
					final int height = fm.getAscent();
					// One line tall, with the same 2-unit padding as the larger boxes.
					final Rectangle2D.Double bounds = new Rectangle2D.Double(0d, -height - 2, width + 4, height + 4);
					if (clip != null && g.hit(clip, bounds, false)) // want partially contained objects
					{
						selectableTmp = true;
					}

					// draw box (filled black)
					g.setColor(Color.BLACK);
					g.fill(bounds);

					// draw box (rect)
					g.setColor(Color.WHITE);
					g.draw(bounds);

					// draw text
					g.setColor(this.getLabelColor(viewMode));
					g.drawString(string, 2, -2);
				}
				else
				{
					// An unselected brief label draws no box. The text bounds alone decide
					// selectability.
					final Rectangle2D bounds = fm.getStringBounds(string, g);
					if (clip != null && g.hit(clip, bounds, false)) // want partially contained objects
					{
						selectableTmp = true;
					}

					// draw text
					g.setColor(this.getLabelColor(viewMode));
					g.drawString(string, 2, -2);
				}
			}
		}
		else
		{
			// Detail depends on zoom. From 0.0048 up, name plus body counts are shown; from
			// 0.0024, the name only; below that, the brief system text.
			if (zoomFactor >= 0.0048d)
			{
				// Two lines: the name with the brief system, then the body counts and the resource
				// fields.
				final String[] desc = new String[2];
				desc[0] = String.format("%s (%s)", this.solarModel.getName(), this.solarModel.getBriefSystem());
				// Rocky planets, gas giants and satellites; for example, 3R,2G,5S followed by the
				// brief resource text.
				desc[1] = String.format("%dR,%dG,%dS,%s", this.solarModel.getNumberOfRockyPlanets(),
						this.solarModel.getNumberOfGasGiants(), this.solarModel.getNumberOfSatellites(),
						this.solarModel.getBriefResourceFields());

				int width = 0;
				for (int i = 0; i < desc.length; i++)
				{
					width = Math.max(width, fm.stringWidth(desc[i]));
				}
				final int height = fm.getAscent();

				final Rectangle2D.Double bounds = new Rectangle2D.Double(0d, -height - 2, width + 4,
						height * desc.length + 4);
				if (clip != null && g.hit(clip, bounds, false)) // want partially contained objects
				{
					selectableTmp = true;
				}

				// draw name box
				g.setColor(Color.BLACK);
				g.fill(bounds);

				if (selectedObject == this.volume)
				{
					g.setColor(Color.WHITE);
					g.draw(bounds);
					g.setColor(this.getLabelColor(viewMode));
				}
				else
				{
					// draw border in label colour
					g.setColor(this.getLabelColor(viewMode));
					g.draw(bounds);
				}

				// draw name text
				for (int i = 0; i < desc.length; i++)
				{
					// Same layout as the remarks box: line i sits on baseline -2 plus i line
					// heights.
					g.drawString(desc[i], 2, -2 + height * i);
				}
			}
			else if (zoomFactor >= 0.0024d)
			{
				// The name line only, boxed as at the wider zoom but one line tall.
				final String string = String.format("%s (%s)", this.solarModel.getName(), this.solarModel.getBriefSystem());
				final int width = fm.stringWidth(string);
				final int height = fm.getAscent();

				final Rectangle2D.Double bounds = new Rectangle2D.Double(0d, -height - 2, width + 4, height + 4);
				if (clip != null && g.hit(clip, bounds, false)) // want partially contained objects
				{
					selectableTmp = true;
				}

				// draw name box
				g.setColor(Color.BLACK);
				g.fill(bounds);

				if (selectedObject == this.volume)
				{
					g.setColor(Color.WHITE);
					g.draw(bounds);
					g.setColor(this.getLabelColor(viewMode));
				}
				else
				{
					// draw border in label colour
					g.setColor(this.getLabelColor(viewMode));
					g.draw(bounds);
				}

				// draw name text
				g.drawString(string, 2, -2);
			}
			else
			{
				// Same brief label as in Remarkable mode when its box is not shown.
				final String string = " " + this.solarModel.getBriefSystem();
				if (selectedObject == this.volume)
				{
					// draw black box to provide backing for selection box
					final int width = fm.stringWidth(string);
					final int height = fm.getAscent();
					final Rectangle2D.Double bounds = new Rectangle2D.Double(0d, -height - 2, width + 4, height + 4);
					if (clip != null && g.hit(clip, bounds, false)) // want partially contained objects
					{
						selectableTmp = true;
					}

					// draw box (filled black)
					g.setColor(Color.BLACK);
					g.fill(bounds);

					// draw box (rect)
					g.setColor(Color.WHITE);
					g.draw(bounds);

					// draw text
					g.setColor(this.getLabelColor(viewMode));
					g.drawString(string, 2, -2);
				}
				else
				{
					final Rectangle2D bounds = fm.getStringBounds(string, g);
					if (clip != null && g.hit(clip, bounds, false)) // want partially contained objects
					{
						selectableTmp = true;
					}

					// draw text
					g.setColor(this.getLabelColor(viewMode));
					g.drawString(string, 2, -2);
				}
			}
		}

		// Restore
		g.setTransform(originalTransform);

		// Fleets become selectable only through their system's hit, never through a shape of their
		// own.
		if (selectableTmp)
		{
			addSelectable(this.volume, this.solarModel, this.context, selectable);
		}
	}

	/**
	 * Adds the volume to selectable, with the fleets in it the player can see. With monitoring or
	 * wizard mode every fleet is offered; otherwise only the player's fleets and sighted fleets.
	 */
	static void addSelectable(final Volume volume, final SolarModel solarModel, final DiasporaContext context,
			final List<GalacticObject> selectable)
	{
		// The volume always comes first, ahead of any of its fleets.
		selectable.add(volume);

		if (volume.isPlayerMonitored() || context.isWizardMode())
		{
			for (final Fleet fleet : solarModel.getFleets())
			{
				selectable.add(fleet);
			}
		}
		else
		{
			// Not monitored: only own fleets and sightings
			for (final Fleet fleet : solarModel.getPlayerFleets())
			{
				selectable.add(fleet);
			}

			final Set<Fleet> sighting = context.getFactionManager().getPlayerFaction().getFleetSightings(solarModel);
			// Sightings may be null when the player faction has nothing recorded for this
			// system.
			if (sighting != null)
			{
				for (final Fleet fleet : sighting)
				{
					selectable.add(fleet);
				}
			}
		}
	}

	/**
	 * Colour is only computed in the ACTIVE state for systems that are scanned, or in wizard mode.
	 * Everything else falls back to FONT_COLOR.
	 * Before that, while a new game is set up, the systems the player can arrive in are marked.
	 */
	private Color getLabelColor(final GalacticViewMode viewMode)
	{
		// Every game state other than ACTIVE falls to default, which only marks starter systems.
		switch (this.context.getGameStatusManager().getGameState())
		{
		case ACTIVE:
			if (this.volume.isPlayerScanned() || this.context.isWizardMode())
			{
				switch (viewMode)
				{
				case Attitude:
					Attitude systemAttitude = this.solarModel.getSystemAttitude();
					// Without monitoring, the primary sovereign's attitude to the player is used
					// in place of the system attitude. With no sovereign the default colour is
					// used.
					if (this.volume.isPlayerMonitored() || this.context.isWizardMode())
					{
						// ok
					}
					else
					{
						final Faction sovereign = this.solarModel.getPrimarySovereign();
						if (sovereign == null)
						{
							return FONT_COLOR;
						}

						systemAttitude = sovereign.getPlayerAttitude();
					}

					// Hostile and Unregulated always show their attitude colour. Other attitudes
					// prefer the player colour when player fleets are present, and show only when
					// some fleet is present.
					switch (systemAttitude)
					{
					case Hostile:
					case Unregulated:
						return systemAttitude.getPrimaryColor();
					default:
					{
						if (this.solarModel.hasPlayerFleets())
						{
							return this.context.getFactionManager().getPlayerFaction().getFactionColours()
									.getPrimaryColor();
						}
						else if (this.solarModel.hasFleets())
						{
							return systemAttitude.getPrimaryColor();
						}
						else
						{
							return FONT_COLOR;
						}
					}
					}

				// Without monitoring, only the primary sovereign is revealed, not the primary
				// faction.
				case Faction:
					// Monitoring or wizard mode shows the primary faction; otherwise the primary
					// sovereign stands in, and it may be null.
					Faction primaryFaction = this.solarModel.getPrimaryFaction();
					if (this.volume.isPlayerMonitored() || this.context.isWizardMode())
					{
						// ok
					}
					else
					{
						primaryFaction = this.solarModel.getPrimarySovereign();
					}

					if (primaryFaction != null)
					{
						return primaryFaction.getFactionColours().getPrimaryColor();
					}
					else
					{
						return FONT_COLOR;
					}

				// The same visibility rule applies here. An alliance colour needs both a faction
				// and its alliance.
				case Alliance:
					// Holds the primary faction under monitoring or wizard mode, and the primary
					// sovereign otherwise.
					Faction primarySovereign = this.solarModel.getPrimaryFaction();
					if (this.volume.isPlayerMonitored() || this.context.isWizardMode())
					{
						// ok
					}
					else
					{
						primarySovereign = this.solarModel.getPrimarySovereign();
					}

					if (primarySovereign != null)
					{
						final Alliance alliance = primarySovereign.getAlliance();
						if (alliance != null)
						{
							return alliance.getAllianceColours().getPrimaryColor();
						}
						else
						{
							return FONT_COLOR;
						}
					}
					else
					{
						return FONT_COLOR;
					}

				// This uses the same test as getRemarks, so a remarkable colour matches a
				// non-empty remarks box.
				case Remarkable:
					if (this.solarModel.hasRemarks() || this.solarModel.getAbandonedFleets().size() > 0)
					{
						return FONT_COLOR_REMARKABLE;
					}
					else
					{
						return FONT_COLOR;
					}

				case Scanned:
					// In wizard mode an unscanned system reaches this point but still gets
					// FONT_COLOR.
					if (this.volume.isPlayerScanned())
					{
						return FONT_COLOR_SCANNED;
					}
					else
					{
						return FONT_COLOR;
					}

				default:
				{
					return FONT_COLOR;
				}
				}
			}
			else
			{
				// Outside wizard mode, an unscanned system shows no attitude, faction, alliance or
				// remark colour in any view mode.
				return FONT_COLOR;
			}

		default:
			// A null starter colour marks no system, whatever isStarterSystem returns.
			return this.fontColorStarter != null && this.solarModel.isStarterSystem() ? this.fontColorStarter : FONT_COLOR;
		}
	}

	/**
	 * @return the lines of the system's description, as shown for the given game state
	 */
	String[] getDescription(final GameState gameState)
	{
		// Wizard mode appends two extra lines to a new array, leaving the descriptor's cached
		// array unchanged.
		if (this.context.isWizardMode())
		{
			final String[] scannedDesc = this.descriptor.getScannedDescription();
			// Two slots longer than the scanned lines, for extent and AI support. For example,
			// extent 0.4567 prints as 0.46.
			final String[] result = new String[scannedDesc.length + 2];

			System.arraycopy(scannedDesc, 0, result, 0, scannedDesc.length);

			// extra info
			result[result.length - 2] = String.format("%.2f extent", this.solarModel.getProportionalDistanceFromCentre());
			result[result.length - 1] = String.format("%d support", this.solarModel.getAISupport());

			return result;
		}
		else if (this.volume.isPlayerScanned())
		{
			return this.descriptor.getScannedDescription();
		}
		else
		{
			return this.descriptor.getBasicDescription();
		}
	}

	/**
	 * Transform for the label text.
	 */
	private static AffineTransform cachedFontTransform = null;

	/**
	 * Starts at 0. The null test on the transform, not this value, forces the first build.
	 */
	private static double cachedFontTransformZoomFactor = 0d;

	/**
	 * The cache is static, so all systems share one transform. It is rebuilt only when the zoom
	 * changes. The scale steps down at thresholds; for example, zoom 0.001 gives 900 and zoom
	 * 0.0005 gives 1200.
	 */
	private AffineTransform getFontTransform(final double zoomFactor)
	{
		// only calculate when needed
		if (cachedFontTransform == null || cachedFontTransformZoomFactor != zoomFactor)
		{
			// Zoom is compared exactly, so any change, however small, rebuilds the shared
			// transform.
			cachedFontTransformZoomFactor = zoomFactor;

			// maintain font size as zoom factor changes
			if (zoomFactor >= 0.0006d)
			{
				cachedFontTransform = AffineTransform.getScaleInstance(0.90d / zoomFactor, 0.90d / zoomFactor);
			}
			else if (zoomFactor >= 0.0002d)
			{
				cachedFontTransform = AffineTransform.getScaleInstance(0.60d / zoomFactor, 0.60d / zoomFactor);
			}
			else
			{
				cachedFontTransform = AffineTransform.getScaleInstance(0.40d / zoomFactor, 0.40d / zoomFactor);
			}
		}

		return cachedFontTransform;
	}

	/**
	 * Abandoned fleets add one extra remark after those of the model.
	 */
	private String[] getRemarks()
	{
		final String[] remarks = this.solarModel.getRemarks();

		if (this.solarModel.getAbandonedFleets().size() > 0)
		{
			// A new array is built only when ruins are added, so the model's array is left
			// unchanged.
			final String[] result = new String[remarks.length + 1];
			System.arraycopy(remarks, 0, result, 0, remarks.length);
			result[result.length - 1] = "Abandoned Ruins";
			return result;
		}
		else
		{
			return remarks;
		}
	}
}
