/*
 * Gives rules a designation term read from a faction system variable; the base class finds the
 * constant for the key and system, and this class evaluates it.
 */
package diaspora.agent.term.variable.system;

import diaspora.agent.Agent;
import diaspora.agent.term.DesignationTerm;
import diaspora.agent.term.SystemTerm;
import diaspora.solar.object.fleet.member.Designation;

/**
 * Reads the designation system variable of its key in the agent's faction.
 */
public class DesignationFactionVariableTerm extends FactionSystemVariableTerm implements DesignationTerm {

    /**
     * Uses the local system, supplied as a LocalSystemConstant by the base class.
     */
    public DesignationFactionVariableTerm(final String key) {
        super(key);
    }

    public DesignationFactionVariableTerm(final String key, final SystemTerm system) {
        super(key, system);
    }

    @Override
    public Designation evaluate(final Agent agent) {
        final DesignationTerm variable = getVariable(agent, DesignationTerm.class);
        // Null when the system, the definition or a DesignationTerm value is missing; otherwise
        // the constant's designation.
        return variable == null ? null : variable.evaluate(agent);
    }

    @Override
    protected FactionSystemVariableTerm create(final String key, final SystemTerm system) {
        // Used by the base copy and bindFleetClient to keep the subclass type.
        return new DesignationFactionVariableTerm(key, system);
    }
}
