/*
 * Gives rules an orbitable term whose value comes from the faction global variable of its key,
 * resolved as an OrbitableTerm.
 */
package diaspora.agent.term.variable.global;

import diaspora.agent.Agent;
import diaspora.agent.term.OrbitableTerm;
import diaspora.agent.term.OrbitableValue;
import diaspora.agent.term.Term;

/**
 * Reads the orbitable global variable of its key in the agent's faction.
 */
public class OrbitableGlobalVariableTerm extends GlobalVariableTerm implements OrbitableTerm {

    public OrbitableGlobalVariableTerm(final String key) {
        super(key);
    }

    @Override
    public OrbitableValue evaluate(final Agent agent) {
        final OrbitableTerm variable = getVariable(agent, OrbitableTerm.class);
        // A missing or differently typed variable gives null; otherwise the stored term's
        // OrbitableValue for this agent is returned.
        return variable == null ? null : variable.evaluate(agent);
    }

    @Override
    public Term copy() {
        // The copy carries the key only.
        return new OrbitableGlobalVariableTerm(getKey());
    }
}
