/*
 * Gives rules a system list term backed by a faction global variable, fetched by key as a
 * SystemListTerm and evaluated for the agent.
 */
package diaspora.agent.term.variable.global;

import diaspora.agent.Agent;
import diaspora.agent.term.SystemList;
import diaspora.agent.term.SystemListTerm;
import diaspora.agent.term.Term;

/**
 * Reads the system list global variable of its key in the agent's faction.
 */
public class SystemListGlobalVariableTerm extends GlobalVariableTerm implements SystemListTerm {

    public SystemListGlobalVariableTerm(final String key) {
        super(key);
    }

    @Override
    public SystemList evaluate(final Agent agent) {
        final SystemListTerm variable = getVariable(agent, SystemListTerm.class);
        // When the lookup gives null so does this; otherwise the stored term's SystemList for the
        // same agent is returned.
        return variable == null ? null : variable.evaluate(agent);
    }

    @Override
    public Term copy() {
        // The copy is a fresh term holding just the key.
        return new SystemListGlobalVariableTerm(getKey());
    }
}
