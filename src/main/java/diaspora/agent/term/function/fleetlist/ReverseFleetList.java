/*
 * Evaluates its one fleet list argument and returns a reversed result; a null list or an empty or
 * mistyped argument gives null.
 */
package diaspora.agent.term.function.fleetlist;

import diaspora.agent.Agent;
import diaspora.agent.term.FleetList;
import diaspora.agent.term.FleetListTerm;
import diaspora.agent.term.Term;
import diaspora.agent.term.TermType;
import diaspora.agent.term.function.FunctionTerm;

/**
 * A copy of a fleet list in reverse order.
 */
public class ReverseFleetList extends FunctionTerm implements FleetListTerm {

    public ReverseFleetList() {
        super(new Term[1]);
    }

    @Override
    public String getName() {
        return "ReverseFleetList";
    }

    @Override
    public TermType getTermType(final int index) {
        return index >= 0 && index < 1 ? TermType.FleetList : null;
    }

    @Override
    public FleetList evaluate(final Agent agent) {
        final FleetListTerm listTerm = getTerm(0, FleetListTerm.class);
        final FleetList list = listTerm == null ? null : listTerm.evaluate(agent);
        if (list == null) {
            return null;
        }
        // Reverse the copy, not the list object the argument term returned, so that object is not
        // reordered here.
        final FleetList result = list.copy();
        result.reverse();
        return result;
    }
}
