/*
 * Holds a fixed resource type as a term; copy builds a new constant around the same resource type
 * reference, with no recovery or agent lookup involved.
 */
package diaspora.agent.term.constant;

import diaspora.agent.term.MiningResourceTypeTerm;
import diaspora.agent.term.Term;
import diaspora.resource.ResourceType;

/**
 * Constant resource type to mine.
 */
public class MiningResourceTypeConstant extends ConstantTerm<ResourceType> implements MiningResourceTypeTerm {

    public MiningResourceTypeConstant(final ResourceType value) {
        super(value);
    }

    @Override
    public Term copy() {
        return new MiningResourceTypeConstant(getValue());
    }
}
