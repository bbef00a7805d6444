/*
 * Gives rules a number term read from a faction system variable; the base class finds the
 * constant, and this class evaluates it for the agent.
 */
package diaspora.agent.term.variable.system;

import diaspora.agent.Agent;
import diaspora.agent.term.NumberTerm;
import diaspora.agent.term.SystemTerm;

/**
 * Reads the number system variable of its key in the agent's faction.
 */
public class NumberFactionVariableTerm extends FactionSystemVariableTerm implements NumberTerm {

    /**
     * Reads for the local system via the base class's LocalSystemConstant.
     */
    public NumberFactionVariableTerm(final String key) {
        super(key);
    }

    public NumberFactionVariableTerm(final String key, final SystemTerm system) {
        super(key, system);
    }

    @Override
    public Double evaluate(final Agent agent) {
        final NumberTerm variable = getVariable(agent, NumberTerm.class);
        // Null when no NumberTerm is stored for the key in the evaluated system.
        return variable == null ? null : variable.evaluate(agent);
    }

    @Override
    protected FactionSystemVariableTerm create(final String key, final SystemTerm system) {
        // Lets base copy and bindFleetClient keep this concrete type.
        return new NumberFactionVariableTerm(key, system);
    }
}
