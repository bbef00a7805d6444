/*
 * Contract for orbitable objects: identity, orbit radius and period, position over time, entry
 * speed and heading from an approach point, and the owning system.
 */
package diaspora.solar.object;

import diaspora.solar.SolarModel;

import java.awt.geom.AffineTransform;

public interface Orbitable {
	public String getUID();
	public String getName();
	public OrbitalConfiguration getOrbitalConfiguration();
	public AffineTransform getPositionalTransform(long currentTime);
	public OrbitalEntryParameters getOrbitalEntryParameters(double entryX, double entryY, long currentTime);
	public SolarModel getSolarModel();
}
