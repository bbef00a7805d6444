/*
 * Yields the fleet designation that the agent's belief of this key holds, or null if that belief
 * is unset or not a designation.
 */
package diaspora.agent.term.belief;

import diaspora.agent.Agent;
import diaspora.agent.term.DesignationTerm;
import diaspora.agent.term.Term;
import diaspora.solar.object.fleet.member.Designation;

/**
 * Reads the agent's designation belief of its key.
 */
public class DesignationBeliefTerm extends BeliefTerm implements DesignationTerm {

    public DesignationBeliefTerm(final String key) {
        super(key);
    }

    @Override
    public Designation evaluate(final Agent agent) {
        final DesignationTerm belief = getBelief(agent, DesignationTerm.class);
        // The found belief is a constant, so its evaluate gives its stored value.
        return belief == null ? null : belief.evaluate(agent);
    }

    @Override
    public Term copy() {
        return new DesignationBeliefTerm(getKey());
    }
}
