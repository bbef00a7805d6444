/*
 * Yields the mining resource type in the agent's belief of this key, looked up each time through
 * BeliefTerm.getBelief.
 */
package diaspora.agent.term.belief;

import diaspora.agent.Agent;
import diaspora.agent.term.MiningResourceTypeTerm;
import diaspora.agent.term.Term;
import diaspora.resource.ResourceType;

/**
 * Reads the agent's mining resource type belief of its key.
 */
public class MiningResourceTypeBeliefTerm extends BeliefTerm implements MiningResourceTypeTerm {

    public MiningResourceTypeBeliefTerm(final String key) {
        super(key);
    }

    @Override
    public ResourceType evaluate(final Agent agent) {
        // The instance check against MiningResourceTypeTerm turns a belief of another type into
        // null instead of a cast failure.
        final MiningResourceTypeTerm belief = getBelief(agent, MiningResourceTypeTerm.class);
        return belief == null ? null : belief.evaluate(agent);
    }

    @Override
    public Term copy() {
        return new MiningResourceTypeBeliefTerm(getKey());
    }
}
