/*
 * Reads the owning faction off a fleet, so fleet terms can feed faction functions such as
 * FactionAttitude; it takes one argument, of fleet type.
 */
package diaspora.agent.term.function.faction;

import diaspora.agent.Agent;
import diaspora.agent.term.FactionTerm;
import diaspora.agent.term.FleetTerm;
import diaspora.agent.term.Term;
import diaspora.agent.term.TermType;
import diaspora.agent.term.function.FunctionTerm;
import diaspora.faction.Faction;
import diaspora.solar.object.fleet.Fleet;

/**
 * The faction a fleet belongs to.
 */
public class FleetFaction extends FunctionTerm implements FactionTerm {

    public FleetFaction() {
        super(new Term[1]);
    }

    public FleetFaction(final FleetTerm fleet) {
        super(new Term[] { fleet });
    }

    @Override
    public String getName() {
        return "FleetFaction";
    }

    @Override
    public TermType getTermType(final int index) {
        return index >= 0 && index < 1 ? TermType.Fleet : null;
    }

    @Override
    public Faction evaluate(final Agent agent) {
        final FleetTerm fleetTerm = getTerm(0, FleetTerm.class);
        final Fleet fleet = fleetTerm == null ? null : fleetTerm.evaluate(agent);
        // Null when the argument is unset, not a fleet term, or resolves to no fleet; otherwise
        // the fleet's own faction is returned unchanged.
        return fleet == null ? null : fleet.getFaction();
    }
}
