package diaspora.solar.object.fleet;

import diaspora.solar.SolarModel;

/**
 * The saved form of an orbiting configuration, naming the orbited object by UID.
 */
public interface RecoverableOrbitingConfiguration {

	/**
	 * Rebuilds the live configuration against the solar model the fleet is restored into;
	 * returns null when the orbited object is not found there.
	 */
	public OrbitingConfiguration recover(SolarModel solarModel);

}
