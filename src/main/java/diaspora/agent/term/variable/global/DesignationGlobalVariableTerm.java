/*
 * Offers a fleet member designation kept as a faction global variable. getVariable returns the
 * constant only if it is a DesignationTerm, and null otherwise; that null is passed on as the
 * result.
 */
package diaspora.agent.term.variable.global;

import diaspora.agent.Agent;
import diaspora.agent.term.DesignationTerm;
import diaspora.agent.term.Term;
import diaspora.solar.object.fleet.member.Designation;

/**
 * Reads the designation global variable of its key in the agent's faction.
 */
public class DesignationGlobalVariableTerm extends GlobalVariableTerm implements DesignationTerm {

    public DesignationGlobalVariableTerm(final String key) {
        super(key);
    }

    @Override
    public Designation evaluate(final Agent agent) {
        final DesignationTerm variable = getVariable(agent, DesignationTerm.class);
        return variable == null ? null : variable.evaluate(agent);
    }

    @Override
    public Term copy() {
        // A fresh term with the same key, since the value itself lives in the faction.
        return new DesignationGlobalVariableTerm(getKey());
    }
}
