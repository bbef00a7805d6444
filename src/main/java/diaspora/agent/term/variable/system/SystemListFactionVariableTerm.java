/*
 * Gives rules a system list term read from a faction system variable; the base class resolves the
 * system and stored constant, and this class evaluates that constant.
 */
package diaspora.agent.term.variable.system;

import diaspora.agent.Agent;
import diaspora.agent.term.SystemList;
import diaspora.agent.term.SystemListTerm;
import diaspora.agent.term.SystemTerm;

/**
 * Reads the system list system variable of its key in the agent's faction.
 */
public class SystemListFactionVariableTerm extends FactionSystemVariableTerm implements SystemListTerm {

    /**
     * Reads for the local system, since the base class supplies a LocalSystemConstant.
     */
    public SystemListFactionVariableTerm(final String key) {
        super(key);
    }

    public SystemListFactionVariableTerm(final String key, final SystemTerm system) {
        super(key, system);
    }

    @Override
    public SystemList evaluate(final Agent agent) {
        final SystemListTerm variable = getVariable(agent, SystemListTerm.class);
        // Null if the faction, system, definition or a SystemListTerm value is missing; otherwise
        // its SystemList.
        return variable == null ? null : variable.evaluate(agent);
    }

    @Override
    protected FactionSystemVariableTerm create(final String key, final SystemTerm system) {
        // Called by base copy and bindFleetClient so the copy keeps this type.
        return new SystemListFactionVariableTerm(key, system);
    }
}
