/*
 * Nova emission barrage attack. It works like the antimatter attack but scales impact by the
 * source's nova yield multiplier and tags it NovaEmission. On a hit, the hit level times gross
 * impact plus one plus a random share of one gross impact goes to target.receiveHit. The expected
 * version weighs each level's midpoint volume by its hit probability, converts it to damage, and
 * divides by the target's capacity.
 */
package diaspora.solar.object.fleet.engagement;

import diaspora.hardpoint.Emplacement;
import diaspora.hardpoint.EmplacementType;

public class EffectNova extends EffectBarrage
{
    @Override
    public void effect(Participant source, Effector effector, Participant target,
            double ammunitionImpactMultiplier) {
        Emplacement emplacement = effector.getEmplacement();
        int hitResult = checkHit(source, effector, target, 0);
        // TODO: After implementation of interception bonus and targeting bonus, this needs to be changed.
        if (hitResult >= 0) {
            // Example: base 80, nova yield 1.25 and ammo 1.0 give 100; a hit level of 1 yields 101
            // plus a random 0 to 99.
            long grossImpactVolume  = (long)(emplacement.getBaseImpact() *
                    source.getNovaYieldMultiplier() * ammunitionImpactMultiplier);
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
                source.getNovaYieldMultiplier() * ammunitionImpactMultiplier);
        double result = 0;
        long damageCapacity = target.getDamageCapacity();
        for (int i=0; i < hitProbabilities.length; ++i) {
            // Midpoint of level i's possible volume, such as 151 for gross 100 at i = 1, sent
            // through the target's damage model.
            long averageImpactVolume = (long)(i * grossImpactVolume + 1 + 0.5 * grossImpactVolume);
            double expectedDamage = target.getExpectedDamage(getEffectorImpact(averageImpactVolume));
            result += hitProbabilities[i] * expectedDamage;
        }
        // The cap keeps overkill from inflating utility in CombatAgent, where 1.0 means the target
        // is expected to be destroyed.
        return Math.min(1.0, result / damageCapacity);
    }

    private EffectorImpact getEffectorImpact(long impactVolume) {
        EffectorImpact result = new EffectorImpact(EmplacementType.NovaEmission, impactVolume,
                1.0, 1.0, 1.0);
        return result;
    }

    @Override
    public String toString() {
        return "NE";
    }
}
