/*
 * Yields the set of freight types in the agent's belief of this key, read at each evaluation.
 */
package diaspora.agent.term.belief;

import diaspora.agent.Agent;
import diaspora.agent.term.FreightTypeSetTerm;
import diaspora.agent.term.Term;
import diaspora.freight.FreightTypeSet;

/**
 * Reads the agent's freight type set belief of its key.
 */
public class FreightTypeSetBeliefTerm extends BeliefTerm implements FreightTypeSetTerm {

    public FreightTypeSetBeliefTerm(final String key) {
        super(key);
    }

    @Override
    public FreightTypeSet evaluate(final Agent agent) {
        final FreightTypeSetTerm belief = getBelief(agent, FreightTypeSetTerm.class);
        // The set is the belief's own object rather than a copy, unlike what
        // FreightTypeSetConstant.copy gives.
        return belief == null ? null : belief.evaluate(agent);
    }

    @Override
    public Term copy() {
        return new FreightTypeSetBeliefTerm(getKey());
    }
}
