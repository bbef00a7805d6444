/*
 * Gives rules a system-valued term read from a faction system variable; one system term chooses
 * where to read, and the stored constant yields the result.
 */
package diaspora.agent.term.variable.system;

import diaspora.agent.Agent;
import diaspora.agent.term.SystemTerm;
import diaspora.solar.SolarModel;

/**
 * Reads the system variable of its key, whose value is a system, in the agent's faction.
 */
public class SystemFactionVariableTerm extends FactionSystemVariableTerm implements SystemTerm {

    /**
     * Reads for the local system via the base class's LocalSystemConstant.
     */
    public SystemFactionVariableTerm(final String key) {
        super(key);
    }

    public SystemFactionVariableTerm(final String key, final SystemTerm system) {
        super(key, system);
    }

    @Override
    public SolarModel evaluate(final Agent agent) {
        final SystemTerm variable = getVariable(agent, SystemTerm.class);
        // Null when no SystemTerm is stored there; otherwise the system the constant names.
        return variable == null ? null : variable.evaluate(agent);
    }

    @Override
    protected FactionSystemVariableTerm create(final String key, final SystemTerm system) {
        // Lets the base copy and bindFleetClient keep this type.
        return new SystemFactionVariableTerm(key, system);
    }
}
