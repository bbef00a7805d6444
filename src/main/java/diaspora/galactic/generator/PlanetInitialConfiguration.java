/*
 * Generated planet: ordinal, mass, radius, colour, orbital configuration and satellites. The
 * remarkable flag is worked out once in the constructor and is true only if at least one satellite
 * is remarkable. The planet's own values play no part in it.
 */
package diaspora.galactic.generator;

import diaspora.solar.object.OrbitalConfiguration;

import java.awt.Color;
import java.util.Collections;
import java.util.List;

public class PlanetInitialConfiguration extends OrbitingSystemObjectInitialConfiguration {
	private final int ordinal;
	private final int mass;
	private final int radius;
	private final Color color;
	private final OrbitalConfiguration orbitalConfiguration;
	private final List<VisitablePlanetInitialConfiguration> satellites;
	private final boolean remarkable;

	public PlanetInitialConfiguration(String uid, String name, long orbitalPeriod, long orbitalEpoch, int orbitMajor, int orbitMinor, double initialAngle, int ordinal, int mass, int radius, Color color, OrbitalConfiguration orbitalConfiguration, List<VisitablePlanetInitialConfiguration> satellites) {
		super(uid, name, orbitalPeriod, orbitalEpoch, orbitMajor, orbitMinor, initialAngle);
		this.ordinal = ordinal;
		this.mass = mass;
		this.radius = radius;
		this.color = color;
		this.orbitalConfiguration = orbitalConfiguration;
		
		boolean rmk = false;
		
		// A null list becomes an immutable empty list, so getSatellites never returns null, but
		// callers cannot add to it.
		if (satellites == null) {
			this.satellites = Collections.emptyList();
		} else {
			// The caller's list is kept as is. Satellites added to it later show in getSatellites
			// but do not change the remarkable flag fixed below.
			this.satellites = satellites;
			for (VisitablePlanetInitialConfiguration vpic : satellites) {
				rmk |= vpic.isRemarkable();
			}
		}
		
		remarkable = rmk;
	}

	public int getMass() {
		return mass;
	}

	public int getRadius() {
		return radius;
	}

	public Color getColor() {
		return color;
	}

	public OrbitalConfiguration getOrbitalConfiguration() {
		return orbitalConfiguration;
	}

	public List<VisitablePlanetInitialConfiguration> getSatellites() {
		return satellites;
	}

	public int getOrdinal() {
		return ordinal;
	}
	
	public boolean isRemarkable() {
		return remarkable;
	}
}
