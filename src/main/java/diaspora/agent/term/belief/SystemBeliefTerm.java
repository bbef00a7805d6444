/*
 * Yields the system held in the agent's belief of this key, found anew on each evaluation.
 */
package diaspora.agent.term.belief;

import diaspora.agent.Agent;
import diaspora.agent.term.SystemTerm;
import diaspora.agent.term.Term;
import diaspora.solar.SolarModel;

/**
 * Reads the agent's system belief of its key.
 */
public class SystemBeliefTerm extends BeliefTerm implements SystemTerm {

    public SystemBeliefTerm(final String key) {
        super(key);
    }

    @Override
    public SolarModel evaluate(final Agent agent) {
        final SystemTerm belief = getBelief(agent, SystemTerm.class);
        // A LocalSystemConstant stored as the belief yields the agent's current system, since its
        // evaluate reads the agent passed here.
        return belief == null ? null : belief.evaluate(agent);
    }

    @Override
    public Term copy() {
        return new SystemBeliefTerm(getKey());
    }
}
