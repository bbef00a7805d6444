/*
 * Picks one system out of a system list by a numeric index. The list in slot 0 and the index in
 * slot 1 are both evaluated for the agent. The list entry at that index is itself a system term,
 * which is then evaluated for the agent to give the system.
 */
package diaspora.agent.term.function.system;

import diaspora.agent.Agent;
import diaspora.agent.term.NumberTerm;
import diaspora.agent.term.SystemList;
import diaspora.agent.term.SystemListTerm;
import diaspora.agent.term.SystemTerm;
import diaspora.agent.term.Term;
import diaspora.agent.term.TermType;
import diaspora.agent.term.function.FunctionTerm;
import diaspora.solar.SolarModel;

/**
 * The system at an index of a system list, counting from 0; null past either end.
 */
public class GetSystem extends FunctionTerm implements SystemTerm {

    public GetSystem() {
        super(new Term[2]);
    }

    @Override
    public String getName() {
        return "GetSystem";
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
    public SolarModel evaluate(final Agent agent) {
        final SystemListTerm listTerm = getTerm(0, SystemListTerm.class);
        final NumberTerm indexTerm = getTerm(1, NumberTerm.class);
        final SystemList list = listTerm == null ? null : listTerm.evaluate(agent);
        final Double index = indexTerm == null ? null : indexTerm.evaluate(agent);
        if (list == null || index == null) {
            return null;
        }
        // intValue truncates toward zero, so an index of 1.9 reads entry 1 and an index of -0.5
        // reads entry 0.
        final SystemTerm system = list.get(index.intValue());
        // A null entry gives null.
        return system == null ? null : system.evaluate(agent);
    }
}
