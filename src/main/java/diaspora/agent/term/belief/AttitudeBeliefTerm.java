/*
 * Yields the attitude held in the agent's belief under this term's key, looked up at every
 * evaluation.
 */
package diaspora.agent.term.belief;

import diaspora.agent.Agent;
import diaspora.agent.term.AttitudeTerm;
import diaspora.agent.term.Term;
import diaspora.faction.Attitude;

/**
 * Reads the agent's attitude belief of its key.
 */
public class AttitudeBeliefTerm extends BeliefTerm implements AttitudeTerm {

    public AttitudeBeliefTerm(final String key) {
        super(key);
    }

    @Override
    public Attitude evaluate(final Agent agent) {
        final AttitudeTerm belief = getBelief(agent, AttitudeTerm.class);
        return belief == null ? null : belief.evaluate(agent);
    }

    /**
     * The key is the term's only state, so the copy reads the same belief.
     */
    @Override
    public Term copy() {
        return new AttitudeBeliefTerm(getKey());
    }
}
