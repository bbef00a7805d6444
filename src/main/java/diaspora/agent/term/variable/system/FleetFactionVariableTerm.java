/*
 * Gives rules a fleet term read from a faction system variable; the base class resolves system and
 * stored constant, and this class evaluates that constant.
 */
package diaspora.agent.term.variable.system;

import diaspora.agent.Agent;
import diaspora.agent.term.FleetTerm;
import diaspora.agent.term.SystemTerm;
import diaspora.solar.object.fleet.Fleet;

/**
 * Reads the fleet system variable of its key in the agent's faction.
 */
public class FleetFactionVariableTerm extends FactionSystemVariableTerm implements FleetTerm {

    /**
     * Reads for the local system, as the base class supplies a LocalSystemConstant.
     */
    public FleetFactionVariableTerm(final String key) {
        super(key);
    }

    public FleetFactionVariableTerm(final String key, final SystemTerm system) {
        super(key, system);
    }

    @Override
    public Fleet evaluate(final Agent agent) {
        final FleetTerm variable = getVariable(agent, FleetTerm.class);
        // Null if the lookup fails or the stored constant is not a FleetTerm.
        return variable == null ? null : variable.evaluate(agent);
    }

    @Override
    protected FactionSystemVariableTerm create(final String key, final SystemTerm system) {
        // Lets the base copy and bindFleetClient keep this concrete type.
        return new FleetFactionVariableTerm(key, system);
    }
}
