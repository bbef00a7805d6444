/*
 * Yields the string in the agent's belief of this key, or null when it is unset or not a string
 * term.
 */
package diaspora.agent.term.belief;

import diaspora.agent.Agent;
import diaspora.agent.term.StringTerm;
import diaspora.agent.term.Term;

/**
 * Reads the agent's string belief of its key.
 */
public class StringBeliefTerm extends BeliefTerm implements StringTerm {

    public StringBeliefTerm(final String key) {
        super(key);
    }

    @Override
    public String evaluate(final Agent agent) {
        final StringTerm belief = getBelief(agent, StringTerm.class);
        return belief == null ? null : belief.evaluate(agent);
    }

    @Override
    public Term copy() {
        // Copying keeps only the key; the value is in the belief set.
        return new StringBeliefTerm(getKey());
    }
}
