/*
 * Yields the fleet held by the agent's belief of this key, or null when there is none of that
 * type.
 */
package diaspora.agent.term.belief;

import diaspora.agent.Agent;
import diaspora.agent.term.FleetTerm;
import diaspora.agent.term.Term;
import diaspora.solar.object.fleet.Fleet;

/**
 * Reads the agent's fleet belief of its key.
 */
public class FleetBeliefTerm extends BeliefTerm implements FleetTerm {

    public FleetBeliefTerm(final String key) {
        super(key);
    }

    @Override
    public Fleet evaluate(final Agent agent) {
        // A FleetConstant belief drops a destroyed fleet, so that case yields null here as well.
        final FleetTerm belief = getBelief(agent, FleetTerm.class);
        return belief == null ? null : belief.evaluate(agent);
    }

    @Override
    public Term copy() {
        return new FleetBeliefTerm(getKey());
    }
}
