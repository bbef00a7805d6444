package diaspora.solar.object.fleet;

import diaspora.solar.SolarCanvas;
import diaspora.solar.object.fleet.motion.NavigationalConfiguration;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * A fleet sitting in a circular orbit. At the epoch the fleet is at the entry angle theta from
 * the orbit's centre, and the angle moves by a full turn each period. By default it falls, the
 * way the orbit-entry arcs of the motion plans turn, with the heading a quarter turn behind the
 * radius angle; subclasses whose entry plans arrive the other way round turn the angle upwards.
 * Subclasses say where the centre is and how fast the fleet moves.
 */
public abstract class OrbitingConfiguration {

	/**
	 * Epoch and period are in the same time units as the time given to getTheta.
	 */
	protected final long orbitEpoch;
	protected final long orbitPeriod;
	protected final double orbitRadius;
	protected final double orbitEntryTheta;

	protected OrbitingConfiguration(long orbitEpoch, long orbitPeriod, double orbitRadius, double orbitEntryTheta) {
		this.orbitEpoch = orbitEpoch;
		this.orbitPeriod = orbitPeriod;
		this.orbitRadius = orbitRadius;
		this.orbitEntryTheta = orbitEntryTheta;
	}

	public long getOrbitEpoch() { return orbitEpoch; }
	public long getOrbitPeriod() { return orbitPeriod; }
	public double getOrbitRadius() { return orbitRadius; }
	public double getOrbitEntryTheta() { return orbitEntryTheta; }

	/**
	 * The orbit's centre at the given time.
	 */
	protected abstract Point2D.Double getCentre(long time);

	/**
	 * The fleet's speed along the orbit.
	 */
	protected abstract double getSpeed();

	/**
	 * Whether the radius angle grows with time; the heading is then a quarter turn ahead of it.
	 */
	protected boolean isThetaIncreasing() {
		// Falling by default; subclasses override to turn the other way.
		return false;
	}

	/**
	 * A new configuration for the same orbit, for a fleet that is spawned from this one.
	 */
	public abstract OrbitingConfiguration copy();

	public abstract String getDescription();

	/**
	 * The saved form, which refers to the orbited object by UID.
	 */
	public abstract RecoverableOrbitingConfiguration getRecoverableOrbitingConfiguration();

	/**
	 * The radius angle at the given time. A period of zero or less keeps the fleet at the entry
	 * angle.
	 */
	protected double getTheta(long time) {
		if (orbitPeriod <= 0L) {
			return orbitEntryTheta;
		}
		// The fraction of a turn since the epoch; e.g. epoch 0, period 100, time 250 gives 0.5.
		// Java's % keeps the sign, so a time before the epoch gives a negative fraction and the
		// angle runs back.
		final double turns = (double)((time - orbitEpoch) % orbitPeriod) / orbitPeriod;
		// Falling by default; with a fraction of 0.5 the angle is the entry angle minus π.
		return isThetaIncreasing() ? orbitEntryTheta + 2.0 * Math.PI * turns : orbitEntryTheta - 2.0 * Math.PI * turns;
	}

	public void getNavigationalConfiguration(long time, NavigationalConfiguration nav) {
		final Point2D.Double centre = getCentre(time);
		final double theta = getTheta(time);
		nav.setNullified(false);
		nav.setX(centre.x + orbitRadius * Math.cos(theta));
		nav.setY(centre.y + orbitRadius * Math.sin(theta));
		// The heading is brought into [0, 2π) however many turns away the angle is.
		double heading = (isThetaIncreasing() ? theta + Math.PI / 2.0 : theta - Math.PI / 2.0) % (2.0 * Math.PI);
		// % can leave a negative heading, which one turn lifts into range; e.g. -π becomes π.
		if (heading < 0.0) {
			heading += 2.0 * Math.PI;
		}
		nav.setBearing(heading);
		nav.setSpeed(getSpeed());
	}

	/**
	 * Draws the orbit as chords of 0.2 radians around its centre at the given time.
	 */
	public void drawSelf(Graphics2D graphics, long time, double zoom, Rectangle clip, Rectangle2D.Double viewBounds) {
		final Point2D.Double centre = getCentre(time);
		final Stroke savedStroke = graphics.getStroke();
		// The width is divided by the zoom, so the line keeps the same thickness on screen.
		graphics.setStroke(SolarCanvas.getStroke((float)(0.4 / zoom)));
		// The outline starts at angle 0, on the positive x side of the centre.
		double x1 = centre.x + orbitRadius;
		double y1 = centre.y;
		// Steps of 0.2 up to 6.2 give about 31 chords; the line after the loop closes the last gap
		// back to angle 0.
		for (double a = 0.2; a < 2.0 * Math.PI; a += 0.2) {
			final double x2 = centre.x + orbitRadius * Math.cos(a);
			final double y2 = centre.y + orbitRadius * Math.sin(a);
			SolarCanvas.drawClippedLine(graphics, x1, y1, x2, y2, viewBounds);
			x1 = x2;
			y1 = y2;
		}
		SolarCanvas.drawClippedLine(graphics, x1, y1, centre.x + orbitRadius, centre.y, viewBounds);
		// The caller's stroke is put back.
		graphics.setStroke(savedStroke);
	}
}
