/*
 * Offers a freight type kept as a faction global variable. The constant is fetched through
 * getVariable as a FreightTypeTerm and evaluated for the agent, and a missing or mistyped variable
 * gives null.
 */
package diaspora.agent.term.variable.global;

import diaspora.agent.Agent;
import diaspora.agent.term.FreightTypeTerm;
import diaspora.agent.term.Term;
import diaspora.freight.FreightType;

/**
 * Reads the freight type global variable of its key in the agent's faction.
 */
public class FreightTypeGlobalVariableTerm extends GlobalVariableTerm implements FreightTypeTerm {

    public FreightTypeGlobalVariableTerm(final String key) {
        super(key);
    }

    @Override
    public FreightType evaluate(final Agent agent) {
        final FreightTypeTerm variable = getVariable(agent, FreightTypeTerm.class);
        return variable == null ? null : variable.evaluate(agent);
    }

    @Override
    public Term copy() {
        // A fresh term with the same key, since the key is the only state held here.
        return new FreightTypeGlobalVariableTerm(getKey());
    }
}
