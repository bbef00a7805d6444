/*
 * Reads how much more of one freight type a fleet can take on. It resolves the fleet in slot 0 and
 * the freight type in slot 1. It then asks the freight store for its available capacity for that
 * type, unlike FreightSpace, which makes the same call without a type.
 */
package diaspora.agent.term.function.number;

import diaspora.agent.Agent;
import diaspora.agent.term.FleetTerm;
import diaspora.agent.term.FreightTypeTerm;
import diaspora.agent.term.NumberTerm;
import diaspora.agent.term.Term;
import diaspora.agent.term.TermType;
import diaspora.agent.term.function.FunctionTerm;
import diaspora.freight.FreightType;
import diaspora.solar.object.fleet.Fleet;

/**
 * The volume of one freight type a fleet has room for.
 */
public class FreightTypeSpace extends FunctionTerm implements NumberTerm {

    public FreightTypeSpace() {
        super(new Term[2]);
    }

    @Override
    public String getName() {
        return "FreightTypeSpace";
    }

    @Override
    public TermType getTermType(final int index) {
        switch (index) {
        case 0:
            return TermType.Fleet;
        case 1:
            return TermType.FreightType;
        default:
            return null;
        }
    }

    @Override
    public Double evaluate(final Agent agent) {
        final FleetTerm fleetTerm = getTerm(0, FleetTerm.class);
        final FreightTypeTerm typeTerm = getTerm(1, FreightTypeTerm.class);
        final Fleet fleet = fleetTerm == null ? null : fleetTerm.evaluate(agent);
        final FreightType type = typeTerm == null ? null : typeTerm.evaluate(agent);
        // Both arguments are evaluated before this check, so each one is evaluated even when the
        // other comes out null; any null gives a null result.
        if (fleet == null || type == null) {
            return null;
        }
        return (double) fleet.getFreightStore().getAvailableCapacity(type);
    }
}
