/*
 * Picks one fleet out of a fleet list by a numeric position: argument 0 supplies the list,
 * argument 1 the index, and both are evaluated each time before the list is asked for the entry.
 */
package diaspora.agent.term.function.fleet;

import diaspora.agent.Agent;
import diaspora.agent.term.FleetList;
import diaspora.agent.term.FleetListTerm;
import diaspora.agent.term.FleetTerm;
import diaspora.agent.term.NumberTerm;
import diaspora.agent.term.Term;
import diaspora.agent.term.TermType;
import diaspora.agent.term.function.FunctionTerm;
import diaspora.solar.object.fleet.Fleet;

/**
 * The fleet at an index of a fleet list, counting from 0; null past either end or for a
 * destroyed fleet.
 */
public class GetFleet extends FunctionTerm implements FleetTerm {

    public GetFleet() {
        super(new Term[2]);
    }

    public GetFleet(final FleetListTerm list, final NumberTerm index) {
        super(new Term[] { list, index });
    }

    @Override
    public String getName() {
        return "GetFleet";
    }

    @Override
    public TermType getTermType(final int index) {
        switch (index) {
        case 0:
            return TermType.FleetList;
        case 1:
            return TermType.Number;
        default:
            return null;
        }
    }

    @Override
    public Fleet evaluate(final Agent agent) {
        final FleetListTerm listTerm = getTerm(0, FleetListTerm.class);
        final NumberTerm indexTerm = getTerm(1, NumberTerm.class);
        final FleetList list = listTerm == null ? null : listTerm.evaluate(agent);
        final Double index = indexTerm == null ? null : indexTerm.evaluate(agent);
        if (list == null || index == null) {
            return null;
        }
        // The index is truncated toward zero by intValue, so 2.9 reads entry 2 and -0.5 reads
        // entry 0; the lookup itself is left to FleetList.get.
        return list.get(index.intValue());
    }
}
