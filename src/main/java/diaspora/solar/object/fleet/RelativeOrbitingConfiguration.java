/*
 * Puts the orbit's centre wherever the orbited body is at each moment, using the body's positional
 * transform for that time, and moves the fleet one circumference per period.
 */
package diaspora.solar.object.fleet;

import diaspora.solar.object.Orbitable;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

/**
 * An orbit around a body that itself moves, such as a planet: the centre follows the body.
 */
public class RelativeOrbitingConfiguration extends OrbitingConfiguration {

	private final Orbitable orbitable;

	public RelativeOrbitingConfiguration(Orbitable orbitable, long orbitEpoch, long orbitPeriod, double orbitRadius, double orbitEntryTheta) {
		super(orbitEpoch, orbitPeriod, orbitRadius, orbitEntryTheta);
		this.orbitable = orbitable;
	}

	public Orbitable getOrbitable() {
		return orbitable;
	}

	public String getOrbitableUID() {
		return orbitable.getUID();
	}

	@Override
	protected Point2D.Double getCentre(long time) {
		// Mapping the origin through the transform gives the body's position at that time; one
		// point object serves as both source and target.
		final AffineTransform transform = orbitable.getPositionalTransform(time);
		final Point2D.Double centre = new Point2D.Double(0.0, 0.0);
		transform.transform(centre, centre);
		return centre;
	}

	/**
	 * One circumference per period.
	 */
	@Override
	protected double getSpeed() {
		// For example, radius 10 and period 100 give 2π·10/100, about 0.63 per time unit; a period
		// of zero or less gives 0, matching the fixed angle that getTheta keeps then.
		return orbitPeriod > 0L ? 2.0 * Math.PI * orbitRadius / orbitPeriod : 0.0;
	}

	@Override
	public OrbitingConfiguration copy() {
		// The copy shares the same orbitable object.
		return new RelativeOrbitingConfiguration(orbitable, orbitEpoch, orbitPeriod, orbitRadius, orbitEntryTheta);
	}

	@Override
	public String getDescription() {
		return "orbiting " + orbitable.getName();
	}

	@Override
	public RecoverableOrbitingConfiguration getRecoverableOrbitingConfiguration() {
		return new RecoverableRelativeOrbitingConfiguration(orbitable.getUID(), orbitEpoch, orbitPeriod, orbitRadius, orbitEntryTheta);
	}
}
