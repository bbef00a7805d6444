/*
 * Orbiting object that leads to another system, named by foreignUID.
 * SystemInitialConfiguration.addArterialLink builds these with randomised orbits and a "#" name
 * prefix.
 */
package diaspora.galactic.generator;

public class LinkInitialConfiguration extends OrbitingSystemObjectInitialConfiguration {
	private final String foreignUID;

	public LinkInitialConfiguration(String uid, String name, String foreignUID, long orbitalPeriod, long orbitalEpoch, int orbitMajor, int orbitMinor, double initialAngle) {
		super(uid, name, orbitalPeriod, orbitalEpoch, orbitMajor, orbitMinor, initialAngle);
		this.foreignUID = foreignUID;
	}

	public String getForeignUID() {
		return foreignUID;
	}
}
