/*
 * Offers a fleet list kept as a faction global variable. getVariable yields the constant only if
 * it is a FleetListTerm, and that term is then evaluated; otherwise the result is null.
 */
package diaspora.agent.term.variable.global;

import diaspora.agent.Agent;
import diaspora.agent.term.FleetList;
import diaspora.agent.term.FleetListTerm;
import diaspora.agent.term.Term;

/**
 * Reads the fleet list global variable of its key in the agent's faction.
 */
public class FleetListGlobalVariableTerm extends GlobalVariableTerm implements FleetListTerm {

    public FleetListGlobalVariableTerm(final String key) {
        super(key);
    }

    @Override
    public FleetList evaluate(final Agent agent) {
        final FleetListTerm variable = getVariable(agent, FleetListTerm.class);
        return variable == null ? null : variable.evaluate(agent);
    }

    @Override
    public Term copy() {
        // A fresh term with the same key, since the variable's value stays in the faction.
        return new FleetListGlobalVariableTerm(getKey());
    }
}
