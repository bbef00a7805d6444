/*
 * Turns a system list term into one whose entries are in random order. The single argument is
 * resolved for the agent, and a null list gives null. Otherwise shuffle is called on the result of
 * copy() rather than on the list the argument returned.
 */
package diaspora.agent.term.function.systemlist;

import diaspora.agent.Agent;
import diaspora.agent.term.SystemList;
import diaspora.agent.term.SystemListTerm;
import diaspora.agent.term.Term;
import diaspora.agent.term.TermType;
import diaspora.agent.term.function.FunctionTerm;

/**
 * A copy of a system list in random order.
 */
public class ShuffleSystemList extends FunctionTerm implements SystemListTerm {

    public ShuffleSystemList() {
        super(new Term[1]);
    }

    @Override
    public String getName() {
        return "ShuffleSystemList";
    }

    @Override
    public TermType getTermType(final int index) {
        return index >= 0 && index < 1 ? TermType.SystemList : null;
    }

    @Override
    public SystemList evaluate(final Agent agent) {
        final SystemListTerm listTerm = getTerm(0, SystemListTerm.class);
        final SystemList list = listTerm == null ? null : listTerm.evaluate(agent);
        if (list == null) {
            return null;
        }
        // The list is shuffled anew at each evaluation, so two evaluations of the same term may
        // give different orders.
        final SystemList result = list.copy();
        result.shuffle();
        return result;
    }
}
