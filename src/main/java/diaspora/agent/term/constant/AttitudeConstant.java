/*
 * Holds one attitude, yielded unchanged whatever the agent; the no-argument constructor leaves it
 * unset.
 */
package diaspora.agent.term.constant;

import diaspora.agent.term.AttitudeTerm;
import diaspora.agent.term.Term;
import diaspora.faction.Attitude;

/**
 * Constant attitude, such as Hostile.
 */
public class AttitudeConstant extends ConstantTerm<Attitude> implements AttitudeTerm {

    public AttitudeConstant() {
        // An unset attitude shows as "?" and evaluates to null.
        super(null);
    }

    public AttitudeConstant(final Attitude value) {
        super(value);
    }

    @Override
    public Term copy() {
        return new AttitudeConstant(getValue());
    }
}
