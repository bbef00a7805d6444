/*
 * Yields the faction named by the agent's belief of this key, found each time it is evaluated.
 */
package diaspora.agent.term.belief;

import diaspora.agent.Agent;
import diaspora.agent.term.FactionTerm;
import diaspora.agent.term.Term;
import diaspora.faction.Faction;

/**
 * Reads the agent's faction belief of its key.
 */
public class FactionBeliefTerm extends BeliefTerm implements FactionTerm {

    public FactionBeliefTerm(final String key) {
        super(key);
    }

    @Override
    public Faction evaluate(final Agent agent) {
        final FactionTerm belief = getBelief(agent, FactionTerm.class);
        // A null belief means no agent, no entry or an entry of another type; all three yield
        // null.
        return belief == null ? null : belief.evaluate(agent);
    }

    @Override
    public Term copy() {
        return new FactionBeliefTerm(getKey());
    }
}
