/*
 * Gives rules a manifest term read from a faction system variable; the base class resolves system
 * and stored constant, and this class evaluates that constant.
 */
package diaspora.agent.term.variable.system;

import diaspora.agent.Agent;
import diaspora.agent.term.ManifestTerm;
import diaspora.agent.term.SystemTerm;
import diaspora.freight.Manifest;

/**
 * Reads the manifest system variable of its key in the agent's faction.
 */
public class ManifestFactionVariableTerm extends FactionSystemVariableTerm implements ManifestTerm {

    /**
     * Reads for the local system, as the base class supplies a LocalSystemConstant.
     */
    public ManifestFactionVariableTerm(final String key) {
        super(key);
    }

    public ManifestFactionVariableTerm(final String key, final SystemTerm system) {
        super(key, system);
    }

    @Override
    public Manifest evaluate(final Agent agent) {
        final ManifestTerm variable = getVariable(agent, ManifestTerm.class);
        // Null if any lookup step fails or the stored constant is not a ManifestTerm.
        return variable == null ? null : variable.evaluate(agent);
    }

    @Override
    protected FactionSystemVariableTerm create(final String key, final SystemTerm system) {
        // Used by the base copy and bindFleetClient to keep this type.
        return new ManifestFactionVariableTerm(key, system);
    }
}
