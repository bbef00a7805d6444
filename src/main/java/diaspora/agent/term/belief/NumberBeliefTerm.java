/*
 * Yields the number in the agent's belief of this key as a Double, or null if the belief is unset.
 */
package diaspora.agent.term.belief;

import diaspora.agent.Agent;
import diaspora.agent.term.NumberTerm;
import diaspora.agent.term.Term;

/**
 * Reads the agent's number belief of its key.
 */
public class NumberBeliefTerm extends BeliefTerm implements NumberTerm {

    public NumberBeliefTerm(final String key) {
        super(key);
    }

    @Override
    public Double evaluate(final Agent agent) {
        final NumberTerm belief = getBelief(agent, NumberTerm.class);
        // Callers that unbox the result must allow for this null.
        return belief == null ? null : belief.evaluate(agent);
    }

    @Override
    public Term copy() {
        return new NumberBeliefTerm(getKey());
    }
}
