/*
 * Rotates a fleet list by a numeric distance: argument 0 is the list, argument 1 the distance, and
 * a null list or distance gives null instead of a list.
 */
package diaspora.agent.term.function.fleetlist;

import diaspora.agent.Agent;
import diaspora.agent.term.FleetList;
import diaspora.agent.term.FleetListTerm;
import diaspora.agent.term.NumberTerm;
import diaspora.agent.term.Term;
import diaspora.agent.term.TermType;
import diaspora.agent.term.function.FunctionTerm;

/**
 * A copy of a fleet list rotated by a distance: with a distance of 1 the last entry comes
 * first, with -1 the first entry goes last.
 */
public class RotateFleetList extends FunctionTerm implements FleetListTerm {

    public RotateFleetList() {
        super(new Term[2]);
    }

    public RotateFleetList(final FleetListTerm list, final NumberTerm distance) {
        super(new Term[] { list, distance });
    }

    @Override
    public String getName() {
        return "RotateFleetList";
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
    public FleetList evaluate(final Agent agent) {
        final FleetListTerm listTerm = getTerm(0, FleetListTerm.class);
        final FleetList list = listTerm == null ? null : listTerm.evaluate(agent);
        final NumberTerm distanceTerm = getTerm(1, NumberTerm.class);
        final Double distance = distanceTerm == null ? null : distanceTerm.evaluate(agent);
        if (list == null || distance == null) {
            return null;
        }
        // Rotation is applied to the copy, not to the list object the argument term returned.
        final FleetList result = list.copy();
        // The distance is truncated toward zero, so 1.8 rotates by 1 and -1.5 by -1; for a
        // three-entry list A, B, C a distance of 1 gives C, A, B.
        result.rotate(distance.intValue());
        return result;
    }
}
