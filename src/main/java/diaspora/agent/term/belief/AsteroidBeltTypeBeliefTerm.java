/*
 * Yields the asteroid belt type held in the agent's belief under this term's key, read afresh at
 * each evaluation.
 */
package diaspora.agent.term.belief;

import diaspora.agent.Agent;
import diaspora.agent.term.AsteroidBeltTypeTerm;
import diaspora.agent.term.Term;
import diaspora.solar.ResourceBeltType;

/**
 * Reads the agent's asteroid belt type belief of its key.
 */
public class AsteroidBeltTypeBeliefTerm extends BeliefTerm implements AsteroidBeltTypeTerm {

    public AsteroidBeltTypeBeliefTerm(final String key) {
        super(key);
    }

    @Override
    public ResourceBeltType evaluate(final Agent agent) {
        // A null agent, an unset key or a belief of another type all give null, so evaluate yields
        // null.
        final AsteroidBeltTypeTerm belief = getBelief(agent, AsteroidBeltTypeTerm.class);
        return belief == null ? null : belief.evaluate(agent);
    }

    @Override
    public Term copy() {
        return new AsteroidBeltTypeBeliefTerm(getKey());
    }
}
