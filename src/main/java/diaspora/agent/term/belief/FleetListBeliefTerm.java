/*
 * Yields the fleet list in the agent's belief of this key, looked up on each evaluation.
 */
package diaspora.agent.term.belief;

import diaspora.agent.Agent;
import diaspora.agent.term.FleetList;
import diaspora.agent.term.FleetListTerm;
import diaspora.agent.term.Term;

/**
 * Reads the agent's fleet list belief of its key.
 */
public class FleetListBeliefTerm extends BeliefTerm implements FleetListTerm {

    public FleetListBeliefTerm(final String key) {
        super(key);
    }

    @Override
    public FleetList evaluate(final Agent agent) {
        final FleetListTerm belief = getBelief(agent, FleetListTerm.class);
        // The list is the belief's own object, not a copy, so changes to it reach the belief.
        return belief == null ? null : belief.evaluate(agent);
    }

    @Override
    public Term copy() {
        return new FleetListBeliefTerm(getKey());
    }
}
