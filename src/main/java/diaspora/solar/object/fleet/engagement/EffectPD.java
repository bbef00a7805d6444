/*
 * Resolves point-defence fire. A PD skill roll is set against the target's deflector modulation
 * roll through the shared EffectSkilled check, and the resulting hit strength scales the
 * emplacement's impact into a physical dissociator impact for the target. effect rolls one shot
 * and records Hit or Miss on the effector. getExpectedEffect averages the same damage formula over
 * the hit distribution.
 */
package diaspora.solar.object.fleet.engagement;

import diaspora.hardpoint.Emplacement;
import diaspora.hardpoint.EmplacementType;
import diaspora.solar.object.fleet.member.Skill;

public class EffectPD extends EffectSkilled {
	public EffectPD() {
		super(Skill.PD, Skill.DeflectorModulation);
	}

	@Override
	protected boolean isFreeHit(Effector effector, Participant target) {
		// An immobile or zero-thrust target cannot dodge, so the defender roll is skipped.
		return !target.getMember().isMobile() || target.getMember().getAccelerationInG() <= 0;
	}
	
	@Override
	protected int getEvasionModifier(Effector effector, Participant target) {
		return 0;
	}

	@Override
	protected int getToHitModifier(Effector effector, Participant target) {
		return 0;
	}

	@Override
	public void effect(Participant attacker, Effector effector, Participant target, double ammoMultiplier) {
		Emplacement emplacement = effector.getEmplacement();
		int hit = checkHit(attacker, effector, target, 0);
		// A strength of 0 still counts as a hit here, at the lowest damage.
		if (hit >= 0) {
			// apply damage
			long baseDamage = (long)(emplacement.getBaseImpact() * attacker.getDissociatorYieldMultiplier() * ammoMultiplier);
			// Damage runs from 1 + hit*base up to hit*base + base; with base 10 and hit 2 it lies
			// between 21 and 30.
			long damage = 1 + (hit * baseDamage) + (long)(RANDOM.nextDouble() * baseDamage);
			target.receiveHit(getEffectorImpact(damage));

			// set result
			effector.setLastResult(EffectorResult.Hit, Long.toString(damage));
		} else {
			// set result
			effector.setLastResult(EffectorResult.Miss, null);
		}
	}

	@Override
	public double getExpectedEffect(Participant attacker, Effector effector, Participant target, double ammoMultiplier) {
		double result = 0;
		Emplacement emplacement = effector.getEmplacement();
		double[] hits = getExpectedHit(attacker, effector, target, 0);
		long baseDamage = (long)(emplacement.getBaseImpact() * attacker.getDissociatorYieldMultiplier() * ammoMultiplier);
		double expectedDamage = 0;
		long damageCapacity = target.getDamageCapacity();
		for (int i = 0; i < hits.length; ++i) {
			// get expected damage
			long damage = (long)(1 + (i * baseDamage) + (0.5 * baseDamage));
			EffectorImpact pdImpact = getEffectorImpact(damage);
			expectedDamage += target.getExpectedDamage(pdImpact) * hits[i];
		}
		// Expected damage as a share of the target's capacity, capped at 1.
		result = Math.min(1, expectedDamage / damageCapacity);
		return result;
	}

	private EffectorImpact getEffectorImpact(long impact) {
		return new EffectorImpact(
				// type
				EmplacementType.PhysicalDissociator,
				// effective damage
				impact,
				// multipliers
				1.0, 1.0, 1.0
		);
	}
	
	public String toString() {
		return "PD";
	}
}
