/*
 * Gives rules a manifest-valued term whose value comes from a faction global variable, fetched by
 * key and evaluated against the same agent.
 */
package diaspora.agent.term.variable.global;

import diaspora.agent.Agent;
import diaspora.agent.term.ManifestTerm;
import diaspora.agent.term.Term;
import diaspora.freight.Manifest;

/**
 * Reads the manifest global variable of its key in the agent's faction.
 */
public class ManifestGlobalVariableTerm extends GlobalVariableTerm implements ManifestTerm {

    public ManifestGlobalVariableTerm(final String key) {
        super(key);
    }

    @Override
    public Manifest evaluate(final Agent agent) {
        final ManifestTerm variable = getVariable(agent, ManifestTerm.class);
        // A null variable yields null rather than throwing; otherwise the stored term's own result
        // is returned.
        return variable == null ? null : variable.evaluate(agent);
    }

    @Override
    public Term copy() {
        // The copy carries only the key string.
        return new ManifestGlobalVariableTerm(getKey());
    }
}
