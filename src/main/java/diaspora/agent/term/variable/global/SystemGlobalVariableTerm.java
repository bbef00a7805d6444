/*
 * Gives rules a system term backed by a faction global variable: the stored SystemTerm is fetched
 * by key and evaluated for the agent.
 */
package diaspora.agent.term.variable.global;

import diaspora.agent.Agent;
import diaspora.agent.term.SystemTerm;
import diaspora.agent.term.Term;
import diaspora.solar.SolarModel;

/**
 * Reads the system global variable of its key in the agent's faction.
 */
public class SystemGlobalVariableTerm extends GlobalVariableTerm implements SystemTerm {

    public SystemGlobalVariableTerm(final String key) {
        super(key);
    }

    @Override
    public SolarModel evaluate(final Agent agent) {
        final SystemTerm variable = getVariable(agent, SystemTerm.class);
        // A null lookup yields null; otherwise the stored term's SolarModel for this agent is
        // returned.
        return variable == null ? null : variable.evaluate(agent);
    }

    @Override
    public Term copy() {
        // Only the key goes into the copy.
        return new SystemGlobalVariableTerm(getKey());
    }
}
