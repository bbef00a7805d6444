/*
 * Yields the list of systems in the agent's belief of this key, or null if that belief is unset or
 * of another type.
 */
package diaspora.agent.term.belief;

import diaspora.agent.Agent;
import diaspora.agent.term.SystemList;
import diaspora.agent.term.SystemListTerm;
import diaspora.agent.term.Term;

/**
 * Reads the agent's system list belief of its key.
 */
public class SystemListBeliefTerm extends BeliefTerm implements SystemListTerm {

    public SystemListBeliefTerm(final String key) {
        super(key);
    }

    @Override
    public SystemList evaluate(final Agent agent) {
        final SystemListTerm belief = getBelief(agent, SystemListTerm.class);
        return belief == null ? null : belief.evaluate(agent);
    }

    @Override
    public Term copy() {
        // The copy reads the same belief, since the key is all it holds.
        return new SystemListBeliefTerm(getKey());
    }
}
