/*
 * Immutable pair of orbit radius and period. Speed is circumference over period; for example,
 * radius 10 and period 20 give 2π·10/20 ≈ 3.14, and a zero period gives infinite speed.
 */
package diaspora.solar.object;

public final class OrbitalConfiguration {
	private final double orbitalRadius;
	private final long orbitalPeriod;

	public OrbitalConfiguration(double orbitalRadius,	long orbitalPeriod) {
		this.orbitalRadius = orbitalRadius;
		this.orbitalPeriod = orbitalPeriod;
	}

	public final double getOrbitalRadius() {
		return orbitalRadius;
	}

	public final long getOrbitalPeriod() {
		return orbitalPeriod;
	}
	
	public final double getOrbitalSpeed() {
		return (2 * Math.PI * orbitalRadius) / orbitalPeriod; 
	}
}
