/*
 * Gives rules a number term whose value is read from the faction global variable of its key.
 */
package diaspora.agent.term.variable.global;

import diaspora.agent.Agent;
import diaspora.agent.term.NumberTerm;
import diaspora.agent.term.Term;

/**
 * Reads the number global variable of its key in the agent's faction.
 */
public class NumberGlobalVariableTerm extends GlobalVariableTerm implements NumberTerm {

    public NumberGlobalVariableTerm(final String key) {
        super(key);
    }

    @Override
    public Double evaluate(final Agent agent) {
        final NumberTerm variable = getVariable(agent, NumberTerm.class);
        // Null when the lookup finds no NumberTerm; otherwise the stored term is evaluated with
        // the same agent and its Double returned.
        return variable == null ? null : variable.evaluate(agent);
    }

    @Override
    public Term copy() {
        return new NumberGlobalVariableTerm(getKey());
    }
}
