/*
 * Gives rules a freight type term read from a faction system variable; the base class resolves the
 * system and the stored constant, and this class evaluates it.
 */
package diaspora.agent.term.variable.system;

import diaspora.agent.Agent;
import diaspora.agent.term.FreightTypeTerm;
import diaspora.agent.term.SystemTerm;
import diaspora.freight.FreightType;

/**
 * Reads the freight type system variable of its key in the agent's faction.
 */
public class FreightTypeFactionVariableTerm extends FactionSystemVariableTerm implements FreightTypeTerm {

    /**
     * Reads for the local system, supplied by the base class as a LocalSystemConstant.
     */
    public FreightTypeFactionVariableTerm(final String key) {
        super(key);
    }

    public FreightTypeFactionVariableTerm(final String key, final SystemTerm system) {
        super(key, system);
    }

    @Override
    public FreightType evaluate(final Agent agent) {
        final FreightTypeTerm variable = getVariable(agent, FreightTypeTerm.class);
        // Null if the faction, system, definition or a FreightTypeTerm value is missing.
        return variable == null ? null : variable.evaluate(agent);
    }

    @Override
    protected FactionSystemVariableTerm create(final String key, final SystemTerm system) {
        // Base copy and bindFleetClient call this so the copy keeps the subclass.
        return new FreightTypeFactionVariableTerm(key, system);
    }
}
