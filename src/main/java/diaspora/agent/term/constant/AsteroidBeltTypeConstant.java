/*
 * Holds one asteroid belt type that evaluates to itself for any agent.
 */
package diaspora.agent.term.constant;

import diaspora.agent.term.AsteroidBeltTypeTerm;
import diaspora.agent.term.Term;
import diaspora.solar.ResourceBeltType;

/**
 * Constant asteroid belt type, such as the inner belt.
 */
public class AsteroidBeltTypeConstant extends ConstantTerm<ResourceBeltType> implements AsteroidBeltTypeTerm {

    public AsteroidBeltTypeConstant(final ResourceBeltType value) {
        super(value);
    }

    @Override
    public Term copy() {
        // The belt type value is passed on as is, not copied.
        return new AsteroidBeltTypeConstant(getValue());
    }
}
