/*
 * Rebuilds a relative orbit after loading by looking the saved UID up in the solar model and
 * wrapping that object in a new RelativeOrbitingConfiguration with the stored figures.
 */
package diaspora.solar.object.fleet;

import diaspora.solar.SolarModel;
import diaspora.solar.object.Orbitable;
import diaspora.solar.object.SolarObject;

/**
 * Saved form of a relative orbit: the orbitable's UID and the orbit's epoch, period, radius and
 * entry angle.
 */
public class RecoverableRelativeOrbitingConfiguration implements RecoverableOrbitingConfiguration {

	private final String orbitableUID;
	private final long orbitEpoch;
	private final long orbitPeriod;
	private final double orbitRadius;
	private final double orbitEntryTheta;

	public RecoverableRelativeOrbitingConfiguration(String orbitableUID, long orbitEpoch, long orbitPeriod, double orbitRadius, double orbitEntryTheta) {
		this.orbitableUID = orbitableUID;
		this.orbitEpoch = orbitEpoch;
		this.orbitPeriod = orbitPeriod;
		this.orbitRadius = orbitRadius;
		this.orbitEntryTheta = orbitEntryTheta;
	}

	public OrbitingConfiguration recover(SolarModel solarModel) {
		final SolarObject object = solarModel.getByUID(orbitableUID);
		// instanceof is false for null too, so both a UID that finds nothing and an object that is
		// not Orbitable give null.
		if (!(object instanceof Orbitable)) {
			return null;
		}
		// Radius comes before entry angle here, the reverse of the absolute form's order.
		return new RelativeOrbitingConfiguration((Orbitable)object, orbitEpoch, orbitPeriod, orbitRadius, orbitEntryTheta);
	}
}
