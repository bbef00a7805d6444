/*
 * Generated star with spectral type, mass, radius, temperature and orbital configuration. The
 * solar object type is derived from the star type in the constructor.
 */
package diaspora.galactic.generator;

import diaspora.solar.object.OrbitalConfiguration;
import diaspora.solar.object.SolarObjectType;

public class StarInitialConfiguration extends OrbitingSystemObjectInitialConfiguration {
	private final SolarObjectType solarObjectType;
	private final StarType starType;
	private final int solarMass;
	private final double solarRadius;
	private final int temperature;
	private final OrbitalConfiguration orbitalConfiguration;

	public StarInitialConfiguration(String uid, String name, StarType starType, long orbitalPeriod, long orbitalEpoch, int orbitMajor, int orbitMinor, double initialAngle, int solarMass, double solarRadius, int temperature, OrbitalConfiguration orbitalConfiguration) {
		super(uid, name, orbitalPeriod, orbitalEpoch, orbitMajor, orbitMinor, initialAngle);
		
		this.starType = starType;
		this.solarMass = solarMass;
		this.solarRadius = solarRadius;
		this.temperature = temperature;
		this.orbitalConfiguration = orbitalConfiguration;
		
		// Type Q maps to a black hole and every other type to a star. A null starType makes the
		// switch throw NullPointerException.
		switch (starType) {
		case Q:
			solarObjectType = SolarObjectType.BlackHole;
			break;
		default:
			solarObjectType = SolarObjectType.Star;
			break;
		}
	}

	public SolarObjectType getSolarObjectType() {
		return solarObjectType;
	}

	public StarType getStarType() {
		return starType;
	}

	public int getSolarMass() {
		return solarMass;
	}

	public double getSolarRadius() {
		return solarRadius;
	}

	public int getTemperature() {
		return temperature;
	}

	public OrbitalConfiguration getOrbitalConfiguration() {
		return orbitalConfiguration;
	}
}
