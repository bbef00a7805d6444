/*
 * Immutable description of one hit: the emplacement type, the effective impact, and separate
 * penetration multipliers for deflectors, armour and hull. EffectPD builds one per hit, with all
 * three multipliers at 1.0, and passes it to the target's receiveHit and getExpectedDamage.
 */
package diaspora.solar.object.fleet.engagement;

import diaspora.hardpoint.EmplacementType;

public class EffectorImpact {
	private final EmplacementType type;
	/**
	 * Already-scaled damage; EffectPD passes its final rolled damage here.
	 */
	private final long effectiveImpact;
	private final double deflectorPenetrationMultiplier;
	private final double armourPenetrationMultiplier;
	private final double hullPenetrationMultiplier;
	
	public EffectorImpact(
			EmplacementType type,
			long effectiveImpact,
			double deflectorPenetrationMultiplier,
			double armourPenetrationMultiplier,
			double hullPenetrationMultiplier
	) {
		this.type = type;
		this.effectiveImpact = effectiveImpact;
		this.deflectorPenetrationMultiplier = deflectorPenetrationMultiplier;
		this.armourPenetrationMultiplier = armourPenetrationMultiplier;
		this.hullPenetrationMultiplier = hullPenetrationMultiplier;
	}

	public EmplacementType getType() {
		return type;
	}

	public long getEffectiveImpact() {
		return effectiveImpact;
	}

	public double getDeflectorPenetrationMultiplier() {
		return deflectorPenetrationMultiplier;
	}

	public double getArmourPenetrationMultiplier() {
		return armourPenetrationMultiplier;
	}

	public double getHullPenetrationMultiplier() {
		return hullPenetrationMultiplier;
	}
}
