/*
 * Antimatter barrage attack. On a hit it builds an impact volume from the hit level and a random
 * share of one gross impact, then passes it to target.receiveHit. The expected version weighs the
 * midpoint of each hit level's volume range by getExpectedHit's probabilities. It then returns the
 * target's expected damage as a fraction of its damage capacity, capped at 1.
 */
package diaspora.solar.object.fleet.engagement;

import diaspora.hardpoint.Emplacement;
import diaspora.hardpoint.EmplacementType;

public class EffectAM extends EffectBarrage
{
    public EffectAM() {

    }

    @Override
    public void effect(Participant source, Effector effector, Participant target,
            double ammunitionImpactMultiplier) {
        Emplacement emplacement = effector.getEmplacement();
        // A negative result means a miss. Zero or more is the number of extra gross impacts added
        // on top of the base random share.
        int hitResult = checkHit(source, effector, target, 0);
        // TODO: After implementation of interception bonus, this needs to be changed.
        if (hitResult >= 0) {
            // The product is truncated to a long. Example: base 100, yield 1.5 and ammo 1.0 give
            // 150; a hit level of 2 then gives 301 plus a random 0 to 149, so 301 to 450.
            long grossImpactVolume  = (long)(emplacement.getBaseImpact() *
                    source.getAntiMatterYieldMultiplier() * ammunitionImpactMultiplier);
            long impactVolume = hitResult * grossImpactVolume + 1;
            impactVolume += (long)(RANDOM.nextDouble() * grossImpactVolume);
            target.receiveHit(getEffectorImpact(impactVolume));
            effector.setLastResult(EffectorResult.Hit, Long.toString(impactVolume));
        } else {
            effector.setLastResult(EffectorResult.Miss, null);
        }
    }

    @Override
    public double getExpectedEffect(Participant source, Effector effector, Participant target,
            double ammunitionImpactMultiplier) {
        Emplacement emplacement = effector.getEmplacement();
        double[] hitProbabilities = getExpectedHit(source, effector, target, 0);
        long grossImpactVolume  = (long)(emplacement.getBaseImpact() *
                source.getAntiMatterYieldMultiplier() * ammunitionImpactMultiplier);
        double result = 0;
        long damageCapacity = target.getDamageCapacity();
        for (int i=0; i < hitProbabilities.length; ++i) {
            // Midpoint of the range effect can produce at level i; with gross 150 and i = 2 it is
            // 376.
            long averageImpactVolume = (long)(i * grossImpactVolume + 1 + 0.5 * grossImpactVolume);
            double expectedDamage = target.getExpectedDamage(getEffectorImpact(averageImpactVolume));
            result += hitProbabilities[i] * expectedDamage;
        }
        return Math.min(1.0, result / damageCapacity);
    }

    /**
     * Impacts are tagged AntiMatter with all three multipliers at 1.0.
     */
    private EffectorImpact getEffectorImpact(long impactVolume) {
        EffectorImpact result = new EffectorImpact(EmplacementType.AntiMatter, impactVolume,
                1.0, 1.0, 1.0);
        return result;
    }

    @Override
    public String toString() {
        return "AM";
    }
}
