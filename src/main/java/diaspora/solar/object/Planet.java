/*
 * Planet is an orbiting body drawn as a filled disc, which can carry one linked fleet. While that
 * fleet is visible, meaning wizard mode is on or the solar volume is player-monitored, the name,
 * label, label colour and solar actions all switch to describe the fleet. The command, properties
 * and land actions are created in init, so init must run before getSolarActions or
 * getTabularActions, or those arrays hold nulls. The class also derives orbital entry data from
 * its own motion and totals AI support and extraction from resource zones.
 */
package diaspora.solar.object;

import diaspora.DiasporaContext;
import diaspora.IconLoader;
import diaspora.command.ToolAction;
import diaspora.galactic.generator.PlanetInitialConfiguration;
import diaspora.resource.ResourceZone;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.FleetSelectionDialog;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.swing.SwingUtilities;

public abstract class Planet extends OrbitingSolarObject implements Orbitable {

	protected final Area area;
	protected final Color color;
	protected final int mass, radius;
	protected final double surfaceGravity;
	protected final PlanetInitialConfiguration configuration;
	protected Fleet linkedFleet = null;
	protected ToolAction commandAction, propertiesAction, landAction;

	private long aiSupport = 0, aiExtraction = 0;

	/**
	 * Constructs a new star system object.
	 * @param type the type of this object.
	 * @param configuration the configuration for this planet
	 * @param x the x-coordinate of the object, relative to its parent body.
	 * @param y the y-coordinate of the object, relative to its parent body.
	 * @param reference an inertial reference frame for the orbit
	 */
	public Planet(SolarObjectType type, PlanetInitialConfiguration configuration, double x, double y, SolarObject reference) {
		super(type, configuration.getUID(), configuration.getName(), Integer.MAX_VALUE, x, y, configuration.getOrbitalPeriod(), configuration
				.getOrbitalEpoch(), configuration.getOrbitMajor(), configuration.getOrbitMinor(), configuration.getAngle(), reference);

		this.mass = configuration.getMass();
		this.radius = configuration.getRadius();
		// The double literal forces floating division throughout, so no integer truncation occurs;
		// for example mass 60 and radius 6000 give 60000.0 * 60 / 6000 / 6000 = 0.1.
		this.surfaceGravity = 60000.0 * mass / radius / radius;
		// The disc is drawn at one thousandth of the radius, centred on the orbiter's origin;
		// radius 6000 gives a disc from (-6, -6) with width and height 12.
		double r = radius / 1000.0;
		this.area = new Area(new Ellipse2D.Double(-r, -r, r * 2, r * 2));
		this.color = configuration.getColor();
		this.configuration = configuration;
	}

	@Override
	public void init(final DiasporaContext context) {
		super.init(context);

		// Forwards the click's modifier flags to the linked fleet; with no fleet linked the click
		// does nothing.
		this.commandAction = new ToolAction(getIcon("diaspora/icons/dias_controller.png"), "command") {

			@Override
			public void actionPerformed(ActionEvent e) {
				if (linkedFleet != null)
					linkedFleet.querySolarCommand(e.getModifiers());
			}

		};

		this.propertiesAction = new ToolAction(getIcon("diaspora/icons/dias_information.png"), "properties") {

			@Override
			public void actionPerformed(ActionEvent e) {
				if (linkedFleet != null)
					context.getFrameManager().getFleetFrame().showInfo(linkedFleet.getInfoGenerator());
			}

		};

		// Offers the player faction's fleets that pass ORBIT_FILTER, which accepts mobile fleets
		// in this planet's solar model, and tells the chosen one to land here; a cancelled dialog
		// or no selection leaves everything unchanged.
		this.landAction = new ToolAction(IconLoader.getIcon("diaspora/icons/dias_arrow_down.png"), "call fleet to land") {

			@Override
			public void actionPerformed(ActionEvent e) {
				Window parent = null;
				Object source = e.getSource();
				if (source instanceof Component)
					parent = SwingUtilities.getWindowAncestor((Component) source);
				FleetSelectionDialog fsd = new FleetSelectionDialog(parent, "Select fleet to land", context, context.getFactionManager()
						.getPlayerFaction(), ORBIT_FILTER);
				fsd.pack();
				if (parent != null)
					fsd.setLocationRelativeTo(parent);
				fsd.setVisible(true);
				if (!fsd.isCancelled()) {
					Fleet f = fsd.getFleet();
					if (f != null)
						f.planetaryLanding(Planet.this);
				}
			}

		};
	}

	public void setLinkedFleet(Fleet linkedFleet) {
		this.linkedFleet = linkedFleet;
	}

	/**
	 * Clears the link only when the given fleet is the one currently linked, so a late call from a
	 * previously linked fleet cannot remove a newer link.
	 */
	public void removeLinkedFleet(Fleet linkedFleet) {
		if (this.linkedFleet == linkedFleet)
			this.linkedFleet = null;
	}

	public Fleet getLinkedFleet() {
		return this.linkedFleet;
	}

	@Override
	public String getName() {
		// When the fleet is visible this reads like "FleetName (PlanetName)", and toString shows
		// the same text.
		if (isLinkedFleetVisible())
			return linkedFleet.getName() + " (" + name + ")";
		else
			return name;
	}

	@Override
	public OrbitalConfiguration getOrbitalConfiguration() {
		return configuration.getOrbitalConfiguration();
	}

	public int getRadius() {
		return radius;
	}

	public int getMass() {
		return mass;
	}

	public double getSurfaceGravity() {
		return surfaceGravity;
	}

	private boolean isLinkedFleetVisible() {
		// Wizard mode shows the fleet regardless of monitoring; with no linked fleet this is
		// always false, which protects the linkedFleet dereferences in the overrides below.
		return linkedFleet != null && (context.isWizardMode() || solarModel.getVolume().isPlayerMonitored());
	}

	@Override
	protected boolean drawLabel(double scale) {
		// A visible linked fleet keeps the label drawn at every zoom, not only above
		// displayNameZoomFactor.
		return isLinkedFleetVisible() || super.drawLabel(scale);
	}

	@Override
	protected String getLabel() {
		if (isLinkedFleetVisible())
			return linkedFleet.getName();
		else
			return super.getLabel();
	}

	@Override
	protected Color getLabelColor() {
		if (isLinkedFleetVisible())
			return linkedFleet.getFaction().getFactionColours().getPrimaryColor();
		else
			return super.getLabelColor();
	}

	@Override
	protected boolean drawOrbiter(Graphics2D g, long gameTime, Rectangle clipArea, Rectangle visibleArea, java.awt.geom.Rectangle2D.Double fleetBounds,
			AffineTransform transform) {
		g.setColor(color);
		// Maps the visible screen rectangle back into local coordinates and fills only the part of
		// the disc inside it, reusing the shared areaBuf; if the transform cannot be inverted, the
		// whole disc is filled.
		try {
			Shape s = g.getTransform().createInverse().createTransformedShape(visibleArea);
			areaBuf.reset();
			areaBuf.add(area);
			areaBuf.intersect(new Area(s));
			g.fill(areaBuf);
		} catch (NoninvertibleTransformException e) {
			g.fill(area);
		}
		// The hit test uses the full disc rather than the clipped area, and a null clipArea always
		// counts as a miss.
		return clipArea != null && g.hit(clipArea, area, false);
	}

	@Override
	public String toString() {
		return getName();
	}

	@Override
	public OrbitalEntryParameters getOrbitalEntryParameters(double JDE, double boost, long gameTime) {
		// Sampling the position one time unit apart makes distance the planet's displacement per
		// unit of game time.
		AffineTransform startTransform = getPositionalTransform(gameTime), endTransform = getPositionalTransform(gameTime + 1);
		Point2D.Double startPoint = new Point2D.Double(0, 0), endPoint = new Point2D.Double(0, 0);
		startTransform.transform(startPoint, startPoint);
		endTransform.transform(endPoint, endPoint);
		double dx = endPoint.x - startPoint.x, dy = endPoint.y - startPoint.y;
		double distance = Math.sqrt(dx * dx + dy * dy);
		double azimuth;
		// A zero dx is handled separately to avoid dividing by zero; dy of zero also falls to
		// 3π/2.
		if (dx == 0)
			if (dy > 0)
				azimuth = Math.PI / 2;
			else
				azimuth = 3 * Math.PI / 2;
		else {
			// todo: incorporate any reference frames in the heading calc.
			azimuth = Math.atan(dy / dx);
			// atan only covers (-π/2, π/2), so motion with negative x is turned half a turn; dx =
			// -1, dy = 0 gives π.
			if (dx < 0)
				azimuth += Math.PI;
		}

		// todo: elevation check for entry ellipse if this or another planet's reference is non-null
		OrbitalConfiguration config = configuration.getOrbitalConfiguration();
		// The entry heading is a quarter turn from the direction of motion.
		double azimuth_entry = azimuth + Math.PI / 2;
		// Circular speed is circumference over period; orbital radius 100 with period 628 gives
		// about 1.0 per time unit, which is then added to the planet's own displacement.
		double delta_vC = Math.PI * 2 * config.getOrbitalRadius() / config.getOrbitalPeriod();
		double delta_vS = distance + delta_vC;
		return new OrbitalEntryParameters(delta_vS, startPoint, azimuth_entry);
	}

	@Override
	public ToolAction[] getSolarActions() {
		switch (context.getGameStatusManager().getGameState()) {
			case ACTIVE:
				if (isLinkedFleetVisible()) {
					// Tooltips are refreshed on every call so they follow the current fleet's
					// name.
					commandAction.setTooltip("command " + linkedFleet.getName());
					propertiesAction.setTooltip("properties for " + linkedFleet.getName());
					if (linkedFleet.isPlayerCommandable())
						return new ToolAction[] { locateAction, watchAction, commandAction, propertiesAction };
					else
						return new ToolAction[] { locateAction, watchAction, propertiesAction };
				} else
					return new ToolAction[] { locateAction, watchAction };
			default:
				return new ToolAction[] { locateAction, watchAction };
		}
	}

	public int getOrdinal() {
		return configuration.getOrdinal();
	}

	/**
	 * Representative only!
	 */
	public long getAISupport() {
		return aiSupport;
	}

	/**
	 * Representative only!
	 */
	public long getAIExtraction() {
		return aiExtraction;
	}

	/**
	 * Representative only!
	 */
	protected final void addAIParameters(ResourceZone resourceZone) {
		// Both metal types count toward support and extraction, and all other types count toward
		// extraction only. Each compound assignment casts the sum back to long, so fractions drop:
		// a max daily extraction of 2500 with yield 1 adds 2 to support (from 2.5) and 0 to
		// extraction (from 0.0125).
		switch (resourceZone.getType()) {
		// AI does not necessarily distribute benefits in the ways these calculations suggest.
			case METALS_PRECIOUS:
			case METALS_NONFERROUS:
				aiSupport += resourceZone.getMaxDailyExtraction() / 1000.0 * resourceZone.getYield();
				aiExtraction += resourceZone.getMaxDailyExtraction() / 200000.0 * resourceZone.getYield();
				break;
			default:
				aiExtraction += resourceZone.getMaxDailyExtraction() / 200000.0 * resourceZone.getYield();
				break;
		}
	}

	@Override
	public ToolAction[] getTabularActions() {
		switch (context.getGameStatusManager().getGameState()) {
			case ACTIVE:
				// Orbiting is offered for every planet, but landing only for visitable ones;
				// outside the active state only locate and watch remain.
				if (this instanceof VisitablePlanet)
					return new ToolAction[] { locateAction, watchAction, orbitAction, landAction };
				else
					return new ToolAction[] { locateAction, watchAction, orbitAction };
			default:
				return new ToolAction[] { locateAction, watchAction };
		}
	}

}
