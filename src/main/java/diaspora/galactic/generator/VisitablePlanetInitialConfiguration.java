package diaspora.galactic.generator;

import diaspora.resource.IndigenousLife;
import diaspora.solar.object.OrbitalConfiguration;

import java.awt.Color;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Layout of a body that fleets can visit (a rocky planet or a satellite): its surface, its resource
 * zones and its indigenous life. It is remarkable for a rare resource or for life, as well as for
 * a remarkable satellite.
 */
public class VisitablePlanetInitialConfiguration extends PlanetInitialConfiguration {
	private final int atmosphere;
	private final int surfaceTemp;
	private final List<ResourceZoneInitialConfiguration> resourceZones;
	private final Set<IndigenousLife> indigenousLife;
	private final boolean remarkable;

	/**
	 * @param atmosphere
	 *            surface pressure in pascals
	 * @param surfaceTemp
	 *            surface temperature in kelvin
	 */
	public VisitablePlanetInitialConfiguration(String uid, String name, long orbitalPeriod, long orbitalEpoch, int orbitMajor, int orbitMinor, double initialAngle, int ordinal, int mass, int radius, Color color, OrbitalConfiguration orbitalConfiguration, List<VisitablePlanetInitialConfiguration> satellites, int atmosphere, int surfaceTemp, List<ResourceZoneInitialConfiguration> resourceZones, Set<IndigenousLife> indigenousLife) {
		super(uid, name, orbitalPeriod, orbitalEpoch, orbitMajor, orbitMinor, initialAngle, ordinal, mass, radius, color, orbitalConfiguration, satellites);
		this.atmosphere = atmosphere;
		this.surfaceTemp = surfaceTemp;
		this.resourceZones = resourceZones == null ? Collections.<ResourceZoneInitialConfiguration>emptyList() : resourceZones;
		// A null life set becomes an empty set, so the test below and getIndigenousLife never see
		// null.
		this.indigenousLife = indigenousLife == null ? Collections.<IndigenousLife>emptySet() : indigenousLife;

		// super.isRemarkable() runs the parent's rule; a plain isRemarkable() call here would
		// reach this class's override and read remarkable before it is set. Any indigenous life at
		// all makes the body remarkable, and so does any rare zone.
		boolean rmk = super.isRemarkable() || !this.indigenousLife.isEmpty();
		for (ResourceZoneInitialConfiguration zone : this.resourceZones) {
			rmk |= zone.getType().isRare();
		}
		remarkable = rmk;
	}

	public int getAtmosphere() {
		return atmosphere;
	}

	public int getSurfaceTemp() {
		return surfaceTemp;
	}

	public List<ResourceZoneInitialConfiguration> getResourceZones() {
		return resourceZones;
	}

	public Set<IndigenousLife> getIndigenousLife() {
		return indigenousLife;
	}

	/**
	 * The value is fixed at construction and adds life and rare zones to the parent's test.
	 */
	@Override
	public boolean isRemarkable() {
		return remarkable;
	}
}
