/*
 * Base for effects decided by opposed skill rolls. The attacker rolls its aggressor skill and,
 * unless the subclass reports a free hit, the target rolls the defender skill; the difference of
 * the two result ordinals is the hit strength. checkHit makes one random roll for real fire, and
 * getExpectedHit builds the matching probability distribution. Both take their modifiers from the
 * same subclass hooks.
 */
package diaspora.solar.object.fleet.engagement;

import diaspora.solar.object.fleet.member.Skill;
import diaspora.solar.object.fleet.member.SkillCheckResult;

import java.util.Random;

public abstract class EffectSkilled implements Effect {
	/**
	 * Shared by all subclasses, which also use it for their damage rolls.
	 */
	protected final static Random RANDOM = new Random();
	
	private final Skill aggressorSkill;
	private final Skill defenderSkill;
	
	private static SkillCheckResult skillCheck(Participant participant, Skill skill, int modifier) {
		return participant.getMember().getSkillModel().skillCheck(
				skill, participant.getMember().getAttributeModel(), modifier);
	}

	private static double[] getExpectedSkillCheck(Participant participant, Skill skill, int modifier) {
		return participant.getMember().getSkillModel().getExpectedSkillCheck(
				skill, participant.getMember().getAttributeModel(), modifier);
	}

	public EffectSkilled(Skill aggressorSkill, Skill defenderSkill) {
		this.aggressorSkill = aggressorSkill;
		this.defenderSkill = defenderSkill;
	}
	
	/**
	 * @return < 0 for miss, > 0 for hit. Magnitude is the proportional strength of the effect (0 is minimum)
	 */
	protected int checkHit(Participant attacker, Effector effector, Participant target, int modifier) {
		// check hit
		int modifier2 = modifier + getToHitModifier(effector, target);
		SkillCheckResult attackResult = skillCheck(attacker, aggressorSkill, modifier2);
		
		if (isFreeHit(effector, target)) {
			// An ordinal is never negative, so a free hit never misses.
			return ((int)attackResult.ordinal());
		} else {
			// dodge
			int modifier3 = getEvasionModifier(effector, target);
			SkillCheckResult defendResult = skillCheck(target, defenderSkill, modifier3);

			// apply effect
			return ((int)attackResult.ordinal() - (int)defendResult.ordinal());
		}
	}
	
	protected double[] getExpectedHit(Participant attacker, Effector effector, Participant target, int modifier) {
		// check hit
		int modifier2 = modifier + getToHitModifier(effector, target);
		double[] attackResult = getExpectedSkillCheck(attacker, aggressorSkill, modifier2);
		
		if (isFreeHit(effector, target)) {
			return attackResult;
		} else {
			// dodge
			int modifier3 = getEvasionModifier(effector, target);
			double[] defendResult = getExpectedSkillCheck(target, defenderSkill, modifier3);
			
			// calculate expected value
			double[] result = new double[defendResult.length];
			for (int i = 0; i < defendResult.length; ++i) {
				for (int j = i; j < attackResult.length; ++j) {
					result[j - i] += attackResult[j] * defendResult[i];
				}
			}
			return result;
		}
	}
	
	protected abstract boolean isFreeHit(Effector effector, Participant target);
	
	protected abstract int getToHitModifier(Effector effector, Participant target);
	
	protected abstract int getEvasionModifier(Effector effector, Participant target);
}
