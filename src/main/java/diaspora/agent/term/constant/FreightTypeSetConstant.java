package diaspora.agent.term.constant;

import diaspora.agent.term.FreightTypeSetTerm;
import diaspora.agent.term.Term;
import diaspora.freight.FreightTypeSet;

/**
 * Constant set of freight types.
 */
public class FreightTypeSetConstant extends ConstantTerm<FreightTypeSet> implements FreightTypeSetTerm {

    /**
     * Unset: the constant evaluates to null, which differs from an empty set, and shows as "?".
     */
    public FreightTypeSetConstant() {
        super(null);
    }

    public FreightTypeSetConstant(final FreightTypeSet value) {
        super(value);
    }

    /**
     * The set is copied too, so editing one constant's set leaves the other's alone.
     */
    @Override
    public Term copy() {
        return new FreightTypeSetConstant(getValue() == null ? null : getValue().copy());
    }
}
