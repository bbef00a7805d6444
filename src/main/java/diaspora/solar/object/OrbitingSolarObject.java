package diaspora.solar.object;

import diaspora.DiasporaContext;
import diaspora.IconLoader;
import diaspora.command.ToolAction;
import diaspora.galactic.object.PolarCoordinates;
import diaspora.game.GameState;
import diaspora.solar.SolarCanvas;
import diaspora.solar.SolarUtil;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.FleetFilter;
import diaspora.solar.object.fleet.FleetSelectionDialog;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * Base for bodies that move on an ellipse around a focus, either fixed at (x, y) or carried by a
 * reference object's transform.
 */
public abstract class OrbitingSolarObject extends SolarObject {

	/**
	 * Only mobile fleets in the same solar model as this object can be picked for orbit or landing
	 * orders.
	 */
	protected final FleetFilter ORBIT_FILTER = new FleetFilter() {

		@Override
		public boolean accepts(Fleet fleet) {
			return fleet.isMobile() && fleet.getSolarModel() == solarModel;
		}

	};

	private final static Color ORBIT_COLOR = new Color(210, 210, 210, 100);
	protected final Area orbit;
	protected final Area areaBuf = new Area();
	private final long orbitalPeriod;
	private final long orbitalEpoch;
	private final double bias;
	private final double aTanMax;
	private final double ellipseXOffset;
	private final double semiMajor, semiMinor;
	private final double orbitalSpeed;
	protected double cx, cy;
	protected SolarObject reference;
	protected ToolAction orbitAction;

	/**
	 * Constructs a new star system object.
	 * @param type the type of this object.
	 * @param uid the unique ID of the object.
	 * @param name the name of the object.
	 * @param sortOrder an object which determines the sort order within its class.
	 * @param x the x-coordinate of the object, relative to its parent body.
	 * @param y the y-coordinate of the object, relative to its parent body.
	 * @param orbitalPeriod the period of the orbit.
	 * @param orbitalEpoch an offset to the orbit indicating at what offset the orbiter appears at the top of the ellipse.
	 * @param orbitMajor the major diameter of the elliptical orbit.
	 * @param orbitMinor the minor diameter of the elliptical orbit.
	 * @param angle the angle of the major axis of the orbit to the x-axis.
	 */
	public OrbitingSolarObject(SolarObjectType type, String uid, String name, int sortOrder, double x, double y, long orbitalPeriod,
			long orbitalEpoch, int orbitMajor, int orbitMinor, double angle) {
		this(type, uid, name, sortOrder, x, y, orbitalPeriod, orbitalEpoch, orbitMajor, orbitMinor, angle, null);
	}

	/**
	 * Constructs a new star system object.
	 * @param type the type of this object.
	 * @param uid the unique ID of the object.
	 * @param name the name of the object.
	 * @param sortOrder an object which determines the sort order within its class.
	 * @param x the x-coordinate of the object, relative to its parent body.
	 * @param y the y-coordinate of the object, relative to its parent body.
	 * @param orbitalPeriod the period of the orbit.
	 * @param orbitalEpoch an offset to the orbit indicating at what offset the orbiter appears at the top of the ellipse.
	 * @param orbitMajor the major diameter of the elliptical orbit.
	 * @param orbitMinor the minor diameter of the elliptical orbit.
	 * @param angle the angle of the major axis of the orbit to the x-axis.
	 * @param reference an inertial reference frame for the orbit
	 */
	public OrbitingSolarObject(SolarObjectType type, String uid, String name, int sortOrder, double x, double y, long orbitalPeriod,
			long orbitalEpoch, int orbitMajor, int orbitMinor, double angle, SolarObject reference) {
		super(type, uid, name, sortOrder, x, y, 0.0, 0.0, angle);
		this.reference = reference;

		this.orbitalPeriod = orbitalPeriod;
		this.orbitalEpoch = orbitalEpoch;
		// The ellipse is drawn so that the focus sits at the local origin and the orbiter sweeps
		// around it. Integer division on orbitMajor / 2 and orbitMinor / 2 drops the half for odd
		// diameters.
		double ellipseFocalPoint = SolarUtil.getEllipseFocalPoint(orbitMajor, orbitMinor);
		ellipseXOffset = orbitMajor / 2 - ellipseFocalPoint;
		orbit = new Area(new Ellipse2D.Double(-ellipseFocalPoint, -orbitMinor / 2, orbitMajor, orbitMinor));
		// Cubing the axis ratio steepens the arctangent time-to-angle curve on eccentric orbits,
		// so the body moves fastest near one end of the ellipse. A circular orbit gives bias 1.
		bias = Math.pow((double) orbitMajor / orbitMinor, 3);
		// This is the arctangent at orbitPosition = 0.5, used to normalise the swept angle to
		// 0..2π.
		aTanMax = Math.atan(bias * 0.5);
		semiMajor = (double) orbitMajor / 2;
		semiMinor = (double) orbitMinor / 2;
		// Ramanujan's approximation to the perimeter of the orbital ellipse
		double e = (semiMajor - semiMinor) / (semiMajor + semiMinor);
		double e2 = e * e;
		double elliptical = Math.PI * (semiMajor + semiMinor) * (1 + 3 * e2 / (10 + Math.sqrt(4 - 3 * e2)));
		// orbitalSpeed is the perimeter divided by the period, so its value is in orbit units per
		// time unit. A zero period gives infinity or NaN here.
		orbitalSpeed = elliptical / orbitalPeriod;
	}

	/**
	 * Returns the orbit frame: the parent's position, or the reference body's position at this
	 * time, rotated by this orbit's angle. A fresh transform is returned each call, so callers may
	 * concatenate onto it.
	 */
	public AffineTransform getOrbitTransform(long time) {
		AffineTransform parentTransform;
		if (reference != null)
			parentTransform = reference.getPositionalTransform(time);
		else
			parentTransform = AffineTransform.getTranslateInstance(x, y);
		parentTransform.concatenate(AffineTransform.getRotateInstance(angle));
		return parentTransform;
	}

	@Override
	public AffineTransform getPositionalTransform(long time) {
		AffineTransform childTransform = getOrbitTransform(time);

		// A period of 0 or less leaves the body fixed at the orbit frame origin. This also avoids
		// division and modulo by zero.
		if (orbitalPeriod > 0) {
			// orbitPosition runs from -0.5 to 0.5 over one period. Negative time + epoch gives a
			// negative remainder, which moves the value below -0.5.
			double orbitPosition = ((double) ((time + orbitalEpoch) % orbitalPeriod) / orbitalPeriod) - 0.5;
			// This maps orbitPosition -0.5..0.5 to an azimuth of 0..2π. For example, with bias 1,
			// orbitPosition 0 gives atan(0) + atan(0.5) scaled by π / atan(0.5), which is π.
			double azimuth = (Math.atan(bias * orbitPosition) + aTanMax) * Math.PI * 2 / (aTanMax * 2);
			// cx and cy are cached as a side effect of every call and hold the last computed
			// offset.
			cx = ellipseXOffset + semiMajor * Math.cos(azimuth);
			cy = semiMinor * Math.sin(azimuth);
			childTransform.concatenate(AffineTransform.getTranslateInstance(cx, cy));
		}
		return childTransform;
	}

	/**
	 * Draws this object graphics scaled according to the current zoom level and returns true if this component is in the clipping area.
	 * @param g the graphics objects to draw to.
	 * @param gameTime the game time, in ms UTC, of the drawing
	 * @param lastClock the last clock time in ms UTC when the object was drawn.
	 * @param scale the current scale.
	 * @param clipArea the clipping area in screen coordinates, represented as a rectangle.
	 * @param visibleArea the visible area in screen coordinates, represented as a rectangle.
	 * @param fm the fontmetrics with which this object is drawn.
	 * @param labels the list to which the async position and zoom properties of the label should be added.
	 * @param fleetBounds a rectangle whose top-left and bottom-right corners are the coordinates of the bounds of all fleet icons
	 * around this object.
	 * @return true if the object was drawn to the clipping area.
	 */
	@Override
	public final boolean drawSelf(Graphics2D g, long gameTime,
			long lastClock, double scale, Rectangle clipArea,
			Rectangle visibleArea, FontMetrics fm, List<LabelProperties> labels, Rectangle2D.Double fleetBounds) {

		// The drawing order is: orbit outline in the orbit frame, then the transform is restored,
		// then the orbiter in its positional frame, then the label.
		lastDrawnMillis = lastClock;
		boolean hit = false;
		AffineTransform oldTransform = g.getTransform();
		Stroke oldStroke = g.getStroke();
		if (orbitalPeriod > 0) {
			g.transform(getOrbitTransform(gameTime));
			// The stroke width is divided by scale so the orbit line stays about half a pixel wide
			// at any zoom.
			g.setStroke(new BasicStroke((float) (0.5 / scale)));
			g.setColor(ORBIT_COLOR);
			try {
				// Clipping the orbit Area to the visible rectangle mapped back into orbit space
				// keeps the stroked shape small when zoomed in. If the transform cannot be
				// inverted, the whole orbit is drawn.
				Shape s = g.getTransform().createInverse().createTransformedShape(visibleArea);
				areaBuf.reset();
				areaBuf.add(orbit);
				areaBuf.intersect(new Area(s));
				g.draw(areaBuf);
			} catch (NoninvertibleTransformException e) {
				g.draw(orbit);
			}
			g.setStroke(oldStroke);
			g.setTransform(oldTransform);
		}
		AffineTransform childTransform = getPositionalTransform(gameTime);
		g.transform(childTransform);
		hit = drawOrbiter(g, gameTime, clipArea, visibleArea, fleetBounds, childTransform);

		if (drawLabel(scale)) {
			AffineTransform labelTransform = getLabelTransform(scale);
			// The absolute label transform is captured before g.transform so that queued labels
			// can be drawn later, independent of g's state.
			AffineTransform absLabelTransform = (AffineTransform) g.getTransform().clone();
			absLabelTransform.concatenate(labelTransform);
			g.transform(labelTransform);
			String label = getLabel();
			Rectangle2D labelBounding = fm.getStringBounds(label, g);
			// A label that overlaps the clip area counts as a hit even if the body itself does
			// not.
			hit |= clipArea != null && g.hit(clipArea, labelBounding, false);
			labels.add(new LabelProperties(absLabelTransform, getLabelColor(), label));
		}
		g.setTransform(oldTransform);
		return hit;
	}

	protected Color getLabelColor() {
		return SolarCanvas.FONT_COLOR;
	}

	protected boolean drawLabel(double scale) {
		return scale >= displayNameZoomFactor;
	}

	protected String getLabel() {
		return getName();
	}

	protected AffineTransform getLabelTransform(double scale) {
		// Scaling by 1/scale keeps the text a constant screen size. The counter-rotation undoes
		// the orbit angle, including any reference angles, so the text stays upright.
		AffineTransform labelTransform = AffineTransform.getScaleInstance(0.9 / scale, 0.9 / scale);
		labelTransform.concatenate(AffineTransform.getRotateInstance(-getAngle()));
		return labelTransform;
	}

	@Override
	public double getAngle() {
		// Angles add up through the chain of reference frames.
		if (reference != null)
			return reference.getAngle() + angle;
		return angle;
	}

	protected abstract boolean drawOrbiter(Graphics2D g, long gameTime, Rectangle clipArea, Rectangle visibleArea,
			java.awt.geom.Rectangle2D.Double fleetBounds, AffineTransform transform);

	@Override
	public void init(final DiasporaContext context) {
		super.init(context);

		// This action needs the runtime type to implement Orbitable, because of the cast when the
		// fleet is ordered. getTabularActions offers it only in that case.
		this.orbitAction = new ToolAction(IconLoader.getIcon("diaspora/icons/dias_arrow_clockwise.png"), "call fleet into orbit") {

			@Override
			public void actionPerformed(ActionEvent e) {
				Window parent = null;
				Object source = e.getSource();
				if (source instanceof Component)
					parent = SwingUtilities.getWindowAncestor((Component) source);
				// The dialog is expected to block, since its cancel state and chosen fleet are
				// read straight after setVisible.
				FleetSelectionDialog fsd = new FleetSelectionDialog(parent, "Select fleet to move", context, context.getFactionManager()
						.getPlayerFaction(), ORBIT_FILTER);
				fsd.pack();
				if (parent != null)
					fsd.setLocationRelativeTo(parent);
				fsd.setVisible(true);
				if (!fsd.isCancelled()) {
					Fleet f = fsd.getFleet();
					if (f != null)
						f.orbit((Orbitable) OrbitingSolarObject.this);
				}
			}

		};
	}

	@Override
	public String[] getDescription(GameState gameState) {
		// this is overridden by anything that has something to say about itself.
		return null;
	}

	@Override
	public ToolAction[] getSolarActions() {
		return new ToolAction[] { locateAction, watchAction };
	}

	@Override
	public ToolAction[] getInfoActions() {
		return new ToolAction[] { locateAction, watchAction };
	}

	public double getOrbitalSpeed() {
		return orbitalSpeed;
	}

	@Override
	public boolean isAlwaysVisible() {
		return true;
	}

	@Override
	public ToolAction[] getTabularActions() {
		switch (context.getGameStatusManager().getGameState()) {
			case ACTIVE:
				if (this instanceof Orbitable)
					return new ToolAction[] { locateAction, watchAction, orbitAction };
				return new ToolAction[] { locateAction, watchAction };
			default:
				return new ToolAction[] { locateAction, watchAction };
		}
	}

	@Override
	public PolarPosition getPosition() {
		// The position is the local origin mapped through the positional transform at the current
		// clock time, then converted to polar form.
		AffineTransform transform = getPositionalTransform(context.getClock().getTimeInMillans());
		Point2D.Double point = new Point2D.Double(0, 0);
		transform.transform(point, point);
		PolarCoordinates coordinates = PolarCoordinates.getPolarCoordinates(point.x, point.y);
		return new PolarPosition(coordinates.getRadius(), coordinates.getDegrees());
	}

}
