/*
 * Exposes a fleet's threat as a number term; the single fleet argument can be passed to the
 * constructor or left empty and set later through the editor slot.
 */
package diaspora.agent.term.function.number;

import diaspora.agent.Agent;
import diaspora.agent.term.FleetTerm;
import diaspora.agent.term.NumberTerm;
import diaspora.agent.term.Term;
import diaspora.agent.term.TermType;
import diaspora.agent.term.function.FunctionTerm;
import diaspora.solar.object.fleet.Fleet;

/**
 * The threat of a fleet.
 */
public class FleetThreat extends FunctionTerm implements NumberTerm {

    public FleetThreat() {
        super(new Term[1]);
    }

    public FleetThreat(final FleetTerm fleet) {
        super(new Term[] { fleet });
    }

    @Override
    public String getName() {
        return "FleetThreat";
    }

    @Override
    public TermType getTermType(final int index) {
        return index >= 0 && index < 1 ? TermType.Fleet : null;
    }

    @Override
    public Double evaluate(final Agent agent) {
        final FleetTerm fleetTerm = getTerm(0, FleetTerm.class);
        final Fleet fleet = fleetTerm == null ? null : fleetTerm.evaluate(agent);
        // A missing, mistyped or null-valued fleet argument gives null; otherwise the value comes
        // straight from the fleet's getThreat.
        if (fleet == null) {
            return null;
        }
        return fleet.getThreat();
    }
}
