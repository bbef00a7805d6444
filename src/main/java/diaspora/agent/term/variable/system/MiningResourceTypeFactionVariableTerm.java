/*
 * Gives rules a mining resource type term read from a faction system variable; the base class
 * finds the constant for key and system, and this class evaluates it.
 */
package diaspora.agent.term.variable.system;

import diaspora.agent.Agent;
import diaspora.agent.term.MiningResourceTypeTerm;
import diaspora.agent.term.SystemTerm;
import diaspora.resource.ResourceType;

/**
 * Reads the mining resource type system variable of its key in the agent's faction.
 */
public class MiningResourceTypeFactionVariableTerm extends FactionSystemVariableTerm implements MiningResourceTypeTerm {

    /**
     * Defaults to the local system via the base class's LocalSystemConstant.
     */
    public MiningResourceTypeFactionVariableTerm(final String key) {
        super(key);
    }

    public MiningResourceTypeFactionVariableTerm(final String key, final SystemTerm system) {
        super(key, system);
    }

    @Override
    public ResourceType evaluate(final Agent agent) {
        final MiningResourceTypeTerm variable = getVariable(agent, MiningResourceTypeTerm.class);
        // Null when the faction, system, definition or a MiningResourceTypeTerm value is missing;
        // otherwise the constant's resource type.
        return variable == null ? null : variable.evaluate(agent);
    }

    @Override
    protected FactionSystemVariableTerm create(final String key, final SystemTerm system) {
        // Base copy and bindFleetClient rebuild this type through here.
        return new MiningResourceTypeFactionVariableTerm(key, system);
    }
}
