/*
 * Yields the manifest held by the agent's belief of this key; a missing agent, unset key or belief
 * of another type gives null.
 */
package diaspora.agent.term.belief;

import diaspora.agent.Agent;
import diaspora.agent.term.ManifestTerm;
import diaspora.agent.term.Term;
import diaspora.freight.Manifest;

/**
 * Reads the agent's manifest belief of its key.
 */
public class ManifestBeliefTerm extends BeliefTerm implements ManifestTerm {

    public ManifestBeliefTerm(final String key) {
        super(key);
    }

    @Override
    public Manifest evaluate(final Agent agent) {
        final ManifestTerm belief = getBelief(agent, ManifestTerm.class);
        return belief == null ? null : belief.evaluate(agent);
    }

    @Override
    public Term copy() {
        // The copy shares no state but the key.
        return new ManifestBeliefTerm(getKey());
    }
}
