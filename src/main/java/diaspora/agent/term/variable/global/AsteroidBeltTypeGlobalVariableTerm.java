/*
 * Offers an asteroid belt type kept as a faction global variable. Evaluate asks getVariable for
 * the variable's constant as an AsteroidBeltTypeTerm and then evaluates it; a missing variable, or
 * one of another type, gives null.
 */
package diaspora.agent.term.variable.global;

import diaspora.agent.Agent;
import diaspora.agent.term.AsteroidBeltTypeTerm;
import diaspora.agent.term.Term;
import diaspora.solar.ResourceBeltType;

/**
 * Reads the asteroid belt type global variable of its key in the agent's faction.
 */
public class AsteroidBeltTypeGlobalVariableTerm extends GlobalVariableTerm implements AsteroidBeltTypeTerm {

    public AsteroidBeltTypeGlobalVariableTerm(final String key) {
        super(key);
    }

    @Override
    public ResourceBeltType evaluate(final Agent agent) {
        final AsteroidBeltTypeTerm variable = getVariable(agent, AsteroidBeltTypeTerm.class);
        return variable == null ? null : variable.evaluate(agent);
    }

    @Override
    public Term copy() {
        // The copy carries only the key, which is the sole state of a GlobalVariableTerm;
        // bindFleetClient also returns this copy.
        return new AsteroidBeltTypeGlobalVariableTerm(getKey());
    }
}
