/*
 * EM attack aimed at one effector on the target rather than its hull; it pits the EM skill against
 * EPM. It never grants a free hit and uses no evasion modifier. The to-hit modifier rises when the
 * attacker's weapon class is larger than the targeted effector's class. effect sends the impact to
 * that effector's receiveEMHit. getExpectedEffect returns expected impact as a fraction of the
 * effector's remaining EPM capacity, capped at 1. CombatAgent creates one of these for each enemy
 * effector it considers.
 */
package diaspora.solar.object.fleet.engagement;

import diaspora.hardpoint.Emplacement;
import diaspora.solar.object.fleet.member.Skill;

public class EffectDisableEffector extends EffectSkilled {

    /**
     * Fixed when built. The target participant passed to effect feeds only the hit check, and
     * damage always goes to this effector.
     */
    private final Effector targetEffector;

    public EffectDisableEffector(Effector targetEffector) {
        super(Skill.EM, Skill.EPM);
        this.targetEffector = targetEffector;
    }

    public Effector getTargetEffector() {
        return this.targetEffector;
    }

    @Override
    protected boolean isFreeHit(Effector effector, Participant target) {
        return false;
    }

    @Override
    protected int getEvasionModifier(Effector effector, Participant target) {
        return 0;
    }

    @Override
    protected int getToHitModifier(Effector effector, Participant target) {
        Emplacement emplacement = effector.getEmplacement();
        double emplacementClass = emplacement.getWeaponClass();
        double targetClass = targetEffector.getEmplacement().getWeaponClass();
        if (emplacementClass > targetClass) {
            if (targetClass == 0) {
                return 0;
            } else {
                // Unlike barrage attacks, a larger class gives a bonus here. Example: class 4
                // against class 2 gives 50 × (2 - 1) = +50.
                double chanceReduction = 50.0 * ((emplacementClass / targetClass) - 1.0);
                return (int)chanceReduction;
            }
        } else {
            return 0;
        }
    }

    @Override
    public void effect(Participant source, Effector effector, Participant target, double ammunitionImpactMultiplier) {
        Emplacement emplacement = effector.getEmplacement();
        int hits = checkHit(source, effector, target, 0);
        //TODO: After implementation of interception bonus, this needs to be changed.
        if (hits >= 0) {
            // Same volume scheme as the barrage weapons, but it uses the EM yield multiplier.
            long grossImpactVolume = (long)(emplacement.getBaseImpact() *
                    source.getEMYieldMultiplier() * ammunitionImpactMultiplier);
            long impactVolume = hits * grossImpactVolume + 1;
            impactVolume += (long)(RANDOM.nextDouble() * grossImpactVolume);
            // The whole volume goes to the targeted effector with a factor of 1.0.
            targetEffector.receiveEMHit(impactVolume, 1.0);
            effector.setLastResult(EffectorResult.Hit, Long.toString(impactVolume));
        } else {
            effector.setLastResult(EffectorResult.Miss, null);
        }
    }

    @Override
    public String toString() {
        return "Disable";
    }

    @Override
    public double getExpectedEffect(Participant source, Effector effector, Participant target,
            double ammunitionImpactMultiplier) {
        Emplacement emplacement = effector.getEmplacement();
        double[] hitProbabilities = getExpectedHit(source, effector, target, 0);
        long grossImpactVolume  = (long)(emplacement.getBaseImpact() *
                source.getEMYieldMultiplier() * ammunitionImpactMultiplier);
        double result = 0;
        // Read at estimate time. The weighted volume skips the target's damage model and is
        // divided straight by this capacity. Example: gross 100 and probabilities {0.2, 0.5, 0.3}
        // give midpoints 51, 151 and 251, summing to 161; against capacity 200 that is 0.805.
        long epmCapacity = targetEffector.getRemainingEPMCapacity();
        for (int i=0; i < hitProbabilities.length; ++i) {
            double averageImpactVolume = i * grossImpactVolume + 1 + 0.5 * grossImpactVolume;
            result += hitProbabilities[i] * averageImpactVolume;
        }
        return Math.min(1.0, result / epmCapacity);
    }
}
