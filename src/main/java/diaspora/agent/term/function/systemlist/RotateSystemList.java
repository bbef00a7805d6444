/*
 * Rotates a system list by a numeric distance. The list in slot 0 and the distance in slot 1 are
 * evaluated for the agent, and if either is null the result is null.
 */
package diaspora.agent.term.function.systemlist;

import diaspora.agent.Agent;
import diaspora.agent.term.NumberTerm;
import diaspora.agent.term.SystemList;
import diaspora.agent.term.SystemListTerm;
import diaspora.agent.term.Term;
import diaspora.agent.term.TermType;
import diaspora.agent.term.function.FunctionTerm;

/**
 * A copy of a system list rotated by a distance: with a distance of 1 the last entry comes
 * first, with -1 the first entry goes last.
 */
public class RotateSystemList extends FunctionTerm implements SystemListTerm {

    public RotateSystemList() {
        super(new Term[2]);
    }

    @Override
    public String getName() {
        return "RotateSystemList";
    }

    @Override
    public TermType getTermType(final int index) {
        switch (index) {
        case 0:
            return TermType.SystemList;
        case 1:
            return TermType.Number;
        default:
            return null;
        }
    }

    @Override
    public SystemList evaluate(final Agent agent) {
        final SystemListTerm listTerm = getTerm(0, SystemListTerm.class);
        final SystemList list = listTerm == null ? null : listTerm.evaluate(agent);
        // The list is evaluated before the distance term is even fetched, so the list is resolved
        // even when the distance is missing.
        final NumberTerm distanceTerm = getTerm(1, NumberTerm.class);
        final Double distance = distanceTerm == null ? null : distanceTerm.evaluate(agent);
        if (list == null || distance == null) {
            return null;
        }
        final SystemList result = list.copy();
        // rotate works on the result of copy(), and intValue truncates the distance toward zero.
        // For example, A, B, C, D with 2.7 rotates by 2 to give C, D, A, B.
        result.rotate(distance.intValue());
        return result;
    }
}
