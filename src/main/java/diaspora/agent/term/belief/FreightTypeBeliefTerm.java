/*
 * Yields the freight type that the agent's belief of this key holds, or null while it is unset or
 * holds another type.
 */
package diaspora.agent.term.belief;

import diaspora.agent.Agent;
import diaspora.agent.term.FreightTypeTerm;
import diaspora.agent.term.Term;
import diaspora.freight.FreightType;

/**
 * Reads the agent's freight type belief of its key.
 */
public class FreightTypeBeliefTerm extends BeliefTerm implements FreightTypeTerm {

    public FreightTypeBeliefTerm(final String key) {
        super(key);
    }

    @Override
    public FreightType evaluate(final Agent agent) {
        final FreightTypeTerm belief = getBelief(agent, FreightTypeTerm.class);
        return belief == null ? null : belief.evaluate(agent);
    }

    /**
     * Only the key is copied; the value stays in the belief set.
     */
    @Override
    public Term copy() {
        return new FreightTypeBeliefTerm(getKey());
    }
}
