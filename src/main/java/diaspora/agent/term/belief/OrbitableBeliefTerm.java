/*
 * Yields the orbitable value held in the agent's belief of this key, read at every evaluation.
 */
package diaspora.agent.term.belief;

import diaspora.agent.Agent;
import diaspora.agent.term.OrbitableTerm;
import diaspora.agent.term.OrbitableValue;
import diaspora.agent.term.Term;

/**
 * Reads the agent's orbitable belief of its key.
 */
public class OrbitableBeliefTerm extends BeliefTerm implements OrbitableTerm {

    public OrbitableBeliefTerm(final String key) {
        super(key);
    }

    @Override
    public OrbitableValue evaluate(final Agent agent) {
        final OrbitableTerm belief = getBelief(agent, OrbitableTerm.class);
        // Null comes back for no agent, no entry under the key, or an entry that is not an
        // orbitable term.
        return belief == null ? null : belief.evaluate(agent);
    }

    @Override
    public Term copy() {
        return new OrbitableBeliefTerm(getKey());
    }
}
