/*
 * Gives rules a string term whose value is read from the faction global variable of its key.
 */
package diaspora.agent.term.variable.global;

import diaspora.agent.Agent;
import diaspora.agent.term.StringTerm;
import diaspora.agent.term.Term;

/**
 * Reads the string global variable of its key in the agent's faction.
 */
public class StringGlobalVariableTerm extends GlobalVariableTerm implements StringTerm {

    public StringGlobalVariableTerm(final String key) {
        super(key);
    }

    @Override
    public String evaluate(final Agent agent) {
        final StringTerm variable = getVariable(agent, StringTerm.class);
        // Null when the lookup finds no StringTerm; otherwise the stored term is evaluated with
        // this agent and its string returned.
        return variable == null ? null : variable.evaluate(agent);
    }

    @Override
    public Term copy() {
        return new StringGlobalVariableTerm(getKey());
    }
}
