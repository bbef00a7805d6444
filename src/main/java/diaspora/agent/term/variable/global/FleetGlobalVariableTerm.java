/*
 * Offers a fleet kept as a faction global variable. The constant is fetched through getVariable as
 * a FleetTerm and evaluated for the agent, and a missing or mistyped variable gives null.
 */
package diaspora.agent.term.variable.global;

import diaspora.agent.Agent;
import diaspora.agent.term.FleetTerm;
import diaspora.agent.term.Term;
import diaspora.solar.object.fleet.Fleet;

/**
 * Reads the fleet global variable of its key in the agent's faction.
 */
public class FleetGlobalVariableTerm extends GlobalVariableTerm implements FleetTerm {

    public FleetGlobalVariableTerm(final String key) {
        super(key);
    }

    @Override
    public Fleet evaluate(final Agent agent) {
        final FleetTerm variable = getVariable(agent, FleetTerm.class);
        return variable == null ? null : variable.evaluate(agent);
    }

    @Override
    public Term copy() {
        // A fresh term with the same key, since the key is the only state held here.
        return new FleetGlobalVariableTerm(getKey());
    }
}
