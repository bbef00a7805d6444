/*
 * Rebuilds an absolute orbit after a saved game is loaded. The saved UID is looked up in the solar
 * model, and if an object answers to it, a new AbsoluteOrbitingConfiguration is built from that
 * object and the stored orbit figures. Otherwise null comes back.
 */
package diaspora.solar.object.fleet;

import diaspora.solar.SolarModel;
import diaspora.solar.object.SolarObject;

/**
 * Saved form of an absolute orbit: the orbited object's UID and the orbit's epoch, period, entry
 * angle, radius and speed.
 */
public class RecoverableAbsoluteOrbitingConfiguration implements RecoverableOrbitingConfiguration {

	private final String orbitingUID;
	private final long orbitEpoch;
	private final long orbitPeriod;
	private final double orbitEntryTheta;
	private final double orbitRadius;
	private final double orbitSpeed;

	public RecoverableAbsoluteOrbitingConfiguration(String orbitingUID, long orbitEpoch, long orbitPeriod, double orbitEntryTheta, double orbitRadius, double orbitSpeed) {
		this.orbitingUID = orbitingUID;
		this.orbitEpoch = orbitEpoch;
		this.orbitPeriod = orbitPeriod;
		this.orbitEntryTheta = orbitEntryTheta;
		this.orbitRadius = orbitRadius;
		this.orbitSpeed = orbitSpeed;
	}

	public OrbitingConfiguration recover(SolarModel solarModel) {
		final SolarObject object = solarModel.getByUID(orbitingUID);
		if (object == null) {
			return null;
		}
		// The entry angle goes before the radius here, so this argument order must follow the
		// AbsoluteOrbitingConfiguration constructor.
		return new AbsoluteOrbitingConfiguration(object, orbitEpoch, orbitPeriod, orbitEntryTheta, orbitRadius, orbitSpeed);
	}
}
