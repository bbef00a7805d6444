/*
 * Gives rules a string term read from a faction system variable; the base class finds the constant
 * for key and system, and this class evaluates it.
 */
package diaspora.agent.term.variable.system;

import diaspora.agent.Agent;
import diaspora.agent.term.StringTerm;
import diaspora.agent.term.SystemTerm;

/**
 * Reads the string system variable of its key in the agent's faction.
 */
public class StringFactionVariableTerm extends FactionSystemVariableTerm implements StringTerm {

    /**
     * Defaults to the local system through the base class's LocalSystemConstant.
     */
    public StringFactionVariableTerm(final String key) {
        super(key);
    }

    public StringFactionVariableTerm(final String key, final SystemTerm system) {
        super(key, system);
    }

    @Override
    public String evaluate(final Agent agent) {
        final StringTerm variable = getVariable(agent, StringTerm.class);
        // Null when the stored constant is missing or not a StringTerm.
        return variable == null ? null : variable.evaluate(agent);
    }

    @Override
    protected FactionSystemVariableTerm create(final String key, final SystemTerm system) {
        // Base copy and bindFleetClient use this to keep the subclass type.
        return new StringFactionVariableTerm(key, system);
    }
}
