/*
 * Chooses between two number terms by a predicate. Slot 0 holds the condition, slot 1 the value
 * used when it holds, and slot 2 the value used otherwise.
 */
package diaspora.agent.term.function.number;

import diaspora.agent.Agent;
import diaspora.agent.predicate.Predicate;
import diaspora.agent.term.NumberTerm;
import diaspora.agent.term.Term;
import diaspora.agent.term.TermType;
import diaspora.agent.term.function.FunctionTerm;

/**
 * The second argument if the predicate holds, else the third.
 */
public class NumberConditional extends FunctionTerm implements NumberTerm {

    public NumberConditional() {
        super(new Term[3]);
    }

    @Override
    public String getName() {
        return "?";
    }

    @Override
    public TermType getTermType(final int index) {
        switch (index) {
        case 0:
            return TermType.Predicate;
        case 1:
            return TermType.Number;
        case 2:
            return TermType.Number;
        default:
            return null;
        }
    }

    @Override
    public Double evaluate(final Agent agent) {
        final Predicate condition = getTerm(0, Predicate.class);
        if (condition == null) {
            return null;
        }
        // Only the chosen branch is evaluated, so a null in the other branch has no effect. A
        // missing chosen branch gives null.
        final NumberTerm chosen = getTerm(condition.evaluate(agent).isTrue() ? 1 : 2, NumberTerm.class);
        return chosen == null ? null : chosen.evaluate(agent);
    }
}
