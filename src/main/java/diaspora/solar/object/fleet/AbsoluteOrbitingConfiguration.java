package diaspora.solar.object.fleet;

import diaspora.solar.object.SolarObject;

import java.awt.geom.Point2D;

/**
 * An orbit around the origin of the solar system, where the star stands: the centre does not
 * move. The orbiting object (the star, or the resource field the fleet sits in) names the orbit.
 */
public class AbsoluteOrbitingConfiguration extends OrbitingConfiguration {

	/**
	 * getCentre returns this one shared instance, so callers must not change it.
	 */
	private static final Point2D.Double ORIGIN = new Point2D.Double(0.0, 0.0);

	private final SolarObject orbiting;
	private final double orbitSpeed;

	public AbsoluteOrbitingConfiguration(SolarObject orbiting, long orbitEpoch, long orbitPeriod, double orbitEntryTheta, double orbitRadius, double orbitSpeed) {
		// The superclass takes the radius before the entry angle, the reverse of this
		// constructor's order.
		super(orbitEpoch, orbitPeriod, orbitRadius, orbitEntryTheta);
		this.orbiting = orbiting;
		this.orbitSpeed = orbitSpeed;
	}

	public SolarObject getOrbiting() {
		return orbiting;
	}

	public String getOrbitingUID() {
		return orbiting.getUID();
	}

	public double getOrbitSpeed() {
		return orbitSpeed;
	}

	@Override
	protected Point2D.Double getCentre(long time) {
		return ORIGIN;
	}

	@Override
	protected double getSpeed() {
		return orbitSpeed;
	}

	/**
	 * The mining plans that lead into these orbits arrive heading a quarter turn ahead of the
	 * radius angle, so the fleet carries on that way round.
	 */
	@Override
	protected boolean isThetaIncreasing() {
		return true;
	}

	@Override
	public OrbitingConfiguration copy() {
		// The copy refers to the same orbiting object; only the numbers are duplicated.
		return new AbsoluteOrbitingConfiguration(orbiting, orbitEpoch, orbitPeriod, orbitEntryTheta, orbitRadius, orbitSpeed);
	}

	@Override
	public String getDescription() {
		return "orbiting " + orbiting.getName();
	}

	@Override
	public RecoverableOrbitingConfiguration getRecoverableOrbitingConfiguration() {
		// The recoverable form keeps the orbiting body by UID rather than by reference.
		return new RecoverableAbsoluteOrbitingConfiguration(orbiting.getUID(), orbitEpoch, orbitPeriod, orbitEntryTheta, orbitRadius, orbitSpeed);
	}
}
