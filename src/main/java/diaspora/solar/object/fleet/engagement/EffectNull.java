/*
 * Effect that does nothing. Its expected effect is zero, so any utility CombatAgent builds on it
 * by multiplication is also zero.
 */
package diaspora.solar.object.fleet.engagement;

/**
 * Effect that does nothing.
 */
public class EffectNull implements Effect
{
    @Override
    public void effect(Participant source, Effector effector, Participant target,
            double ammunitionImpactMultiplier) {
        // Purposely Blank
    }

    @Override
    public String toString() {
        return "No Effect";
    }

    @Override
    public double getExpectedEffect(Participant source, Effector effector, Participant target,
            double ammunitionImpactMultiplier) {
        return 0;
    }
}
