/*
 * Offers an attitude kept as a faction global variable. The constant is fetched through
 * getVariable as an AttitudeTerm and evaluated, and any other kind of value, or none at all, gives
 * null.
 */
package diaspora.agent.term.variable.global;

import diaspora.agent.Agent;
import diaspora.agent.term.AttitudeTerm;
import diaspora.agent.term.Term;
import diaspora.faction.Attitude;

/**
 * Reads the attitude global variable of its key in the agent's faction.
 */
public class AttitudeGlobalVariableTerm extends GlobalVariableTerm implements AttitudeTerm {

    public AttitudeGlobalVariableTerm(final String key) {
        super(key);
    }

    @Override
    public Attitude evaluate(final Agent agent) {
        final AttitudeTerm variable = getVariable(agent, AttitudeTerm.class);
        return variable == null ? null : variable.evaluate(agent);
    }

    @Override
    public Term copy() {
        // A fresh term with the same key, since the key is all the term holds.
        return new AttitudeGlobalVariableTerm(getKey());
    }
}
