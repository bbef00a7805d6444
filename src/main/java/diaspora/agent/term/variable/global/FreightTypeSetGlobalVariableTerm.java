/*
 * Offers a freight type set kept as a faction global variable. getVariable returns the constant
 * only if it is a FreightTypeSetTerm, which is then evaluated for the agent; in any other case the
 * result is null.
 */
package diaspora.agent.term.variable.global;

import diaspora.agent.Agent;
import diaspora.agent.term.FreightTypeSetTerm;
import diaspora.agent.term.Term;
import diaspora.freight.FreightTypeSet;

/**
 * Reads the freight type set global variable of its key in the agent's faction.
 */
public class FreightTypeSetGlobalVariableTerm extends GlobalVariableTerm implements FreightTypeSetTerm {

    public FreightTypeSetGlobalVariableTerm(final String key) {
        super(key);
    }

    @Override
    public FreightTypeSet evaluate(final Agent agent) {
        final FreightTypeSetTerm variable = getVariable(agent, FreightTypeSetTerm.class);
        return variable == null ? null : variable.evaluate(agent);
    }

    @Override
    public Term copy() {
        // A fresh term with the same key, since the value itself lives in the faction.
        return new FreightTypeSetGlobalVariableTerm(getKey());
    }
}
