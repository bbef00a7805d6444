/*
 * Maps a fleet term to a system term for where that fleet is, by resolving the fleet for the agent
 * and returning its solar model.
 */
package diaspora.agent.term.function.system;

import diaspora.agent.Agent;
import diaspora.agent.term.FleetTerm;
import diaspora.agent.term.SystemTerm;
import diaspora.agent.term.Term;
import diaspora.agent.term.TermType;
import diaspora.agent.term.function.FunctionTerm;
import diaspora.solar.SolarModel;
import diaspora.solar.object.fleet.Fleet;

/**
 * The system a fleet is in; null while it is between systems.
 */
public class FleetLocation extends FunctionTerm implements SystemTerm {

    public FleetLocation() {
        super(new Term[1]);
    }

    @Override
    public String getName() {
        return "FleetLocation";
    }

    @Override
    public TermType getTermType(final int index) {
        return index >= 0 && index < 1 ? TermType.Fleet : null;
    }

    @Override
    public SolarModel evaluate(final Agent agent) {
        final FleetTerm fleetTerm = getTerm(0, FleetTerm.class);
        final Fleet fleet = fleetTerm == null ? null : fleetTerm.evaluate(agent);
        // A missing or null fleet gives null, the same value the existing comment gives for a
        // fleet between systems, so callers cannot tell the two cases apart.
        return fleet == null ? null : fleet.getSolarModel();
    }
}
