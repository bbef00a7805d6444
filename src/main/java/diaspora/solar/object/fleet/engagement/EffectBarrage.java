/*
 * Base for missile-style attacks that pits Barrage skill against Evasion. The target's evasion
 * bonus is the evasion modifier. The to-hit modifier is the firer's targeting bonus, lowered when
 * the weapon class is larger than the target's hull class. Any target that is immobile or not
 * accelerating takes a free hit.
 */
package diaspora.solar.object.fleet.engagement;

import diaspora.hardpoint.Emplacement;
import diaspora.solar.object.fleet.member.Skill;

public abstract class EffectBarrage extends EffectSkilled {

    protected EffectBarrage() {
        super(Skill.Barrage, Skill.Evasion);
    }

    @Override
    protected int getEvasionModifier(Effector effector, Participant target) {
        return target.getEvasionBonus();
    }

    @Override
    protected int getToHitModifier(Effector effector, Participant target) {
        Emplacement emplacement = effector.getEmplacement();
        double emplacementClass = emplacement.getWeaponClass();
        double targetClass = target.getMember().getHullClass();
        int base = effector.getParticipant().getTargettingBonus();
        // A zero hull class gets no reduction, which also keeps the ratio below from dividing by
        // zero.
        if (emplacementClass > targetClass) {
            if (targetClass == 0) {
                return base;
            } else {
                // Example: weapon class 6 against hull class 3 gives -50 × (2 - 1) = -50 added to
                // the base.
                double chanceReduction = -50.0 * ((emplacementClass / targetClass) - 1.0);
                return (int)(base + chanceReduction);
            }
        } else {
            return base;
        }
    }

    @Override
    protected boolean isFreeHit(Effector effector, Participant target) {
        // Mobile Targets have to be moving to dodge incoming missiles
        return !target.getMember().isMobile() || target.getMember().getAccelerationInG() <= 0.0;
    }
}
