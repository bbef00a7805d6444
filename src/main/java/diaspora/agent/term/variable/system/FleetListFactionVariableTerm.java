/*
 * Gives rules a fleet list term read from a faction system variable; the base class finds the
 * constant for key and system, and this class evaluates it.
 */
package diaspora.agent.term.variable.system;

import diaspora.agent.Agent;
import diaspora.agent.term.FleetList;
import diaspora.agent.term.FleetListTerm;
import diaspora.agent.term.SystemTerm;

/**
 * Reads the fleet list system variable of its key in the agent's faction.
 */
public class FleetListFactionVariableTerm extends FactionSystemVariableTerm implements FleetListTerm {

    /**
     * Defaults to the local system via the base class's LocalSystemConstant.
     */
    public FleetListFactionVariableTerm(final String key) {
        super(key);
    }

    public FleetListFactionVariableTerm(final String key, final SystemTerm system) {
        super(key, system);
    }

    @Override
    public FleetList evaluate(final Agent agent) {
        final FleetListTerm variable = getVariable(agent, FleetListTerm.class);
        // Null when the stored constant is missing or not a FleetListTerm; otherwise its FleetList
        // for this agent.
        return variable == null ? null : variable.evaluate(agent);
    }

    @Override
    protected FactionSystemVariableTerm create(final String key, final SystemTerm system) {
        // Called by the base copy and bindFleetClient to rebuild this type.
        return new FleetListFactionVariableTerm(key, system);
    }
}
