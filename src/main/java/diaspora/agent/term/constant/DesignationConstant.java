/*
 * Holds one fleet designation that evaluates to itself for every agent, or null while unset.
 */
package diaspora.agent.term.constant;

import diaspora.agent.term.DesignationTerm;
import diaspora.agent.term.Term;
import diaspora.solar.object.fleet.member.Designation;

/**
 * Constant fleet designation, such as Military.
 */
public class DesignationConstant extends ConstantTerm<Designation> implements DesignationTerm {

    public DesignationConstant() {
        // An unset constant evaluates to null and shows as "?" in the editor.
        super(null);
    }

    public DesignationConstant(final Designation value) {
        super(value);
    }

    @Override
    public Term copy() {
        return new DesignationConstant(getValue());
    }
}
