/*
 * Base for generated objects that orbit within a system. It adds orbital period, epoch, and major
 * and minor axes to the base configuration. The two numeric base constructor values are fixed at
 * zero for every orbiting object.
 */
package diaspora.galactic.generator;

public abstract class OrbitingSystemObjectInitialConfiguration extends SystemObjectInitialConfiguration {
	private final long orbitalPeriod;
	private final long orbitalEpoch;
	private final int orbitMajor;
	private final int orbitMinor;

	public OrbitingSystemObjectInitialConfiguration(String uid, String name, long orbitalPeriod, long orbitalEpoch, int orbitMajor, int orbitMinor, double initialAngle) {
		super(uid, name, 0, 0, initialAngle);
		this.orbitalPeriod = orbitalPeriod;
		this.orbitalEpoch = orbitalEpoch;
		this.orbitMajor = orbitMajor;
		this.orbitMinor = orbitMinor;
	}

	public long getOrbitalPeriod() {
		return orbitalPeriod;
	}

	public long getOrbitalEpoch() {
		return orbitalEpoch;
	}

	public int getOrbitMajor() {
		return orbitMajor;
	}

	public int getOrbitMinor() {
		return orbitMinor;
	}
}
