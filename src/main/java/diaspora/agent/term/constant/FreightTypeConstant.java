/*
 * Holds one freight type that evaluates to itself for any agent and is kept as is by
 * clearVariables.
 */
package diaspora.agent.term.constant;

import diaspora.agent.term.FreightTypeTerm;
import diaspora.agent.term.Term;
import diaspora.freight.FreightType;

/**
 * Constant freight type.
 */
public class FreightTypeConstant extends ConstantTerm<FreightType> implements FreightTypeTerm {

    public FreightTypeConstant(final FreightType value) {
        super(value);
    }

    @Override
    public Term copy() {
        return new FreightTypeConstant(getValue());
    }
}
