/*
 * Contract for anything an effector can do to a target. effect applies one firing, and
 * getExpectedEffect returns the estimate that CombatAgent uses to score targets.
 */
package diaspora.solar.object.fleet.engagement;

/**
 * Common interface for all effects.
 *
 */
public interface Effect {

    public void effect(Participant source, Effector effector, Participant target, double ammunitionImpactMultiplier);

    public double getExpectedEffect(Participant source, Effector effector, Participant target,
            double ammunitionImpactMultiplier);
}
