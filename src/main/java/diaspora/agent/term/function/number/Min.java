/*
 * Yields the smaller of two number arguments, both evaluated for the agent before they are
 * compared. A null in either slot, or from either evaluation, gives null.
 */
package diaspora.agent.term.function.number;

import diaspora.agent.Agent;
import diaspora.agent.term.NumberTerm;
import diaspora.agent.term.Term;
import diaspora.agent.term.TermType;
import diaspora.agent.term.function.FunctionTerm;

/**
 * The lesser of two numbers.
 */
public class Min extends FunctionTerm implements NumberTerm {

    public Min() {
        super(new Term[2]);
    }

    @Override
    public String getName() {
        return "Min";
    }

    @Override
    public TermType getTermType(final int index) {
        return index >= 0 && index < 2 ? TermType.Number : null;
    }

    @Override
    public Double evaluate(final Agent agent) {
        final NumberTerm a = getTerm(0, NumberTerm.class);
        final NumberTerm b = getTerm(1, NumberTerm.class);
        final Double x = a == null ? null : a.evaluate(agent);
        final Double y = b == null ? null : b.evaluate(agent);
        if (x == null || y == null) {
            return null;
        }
        // Math.min on doubles returns NaN if either value is NaN, and it ranks -0.0 below 0.0. So
        // Min(3.0, 7.5) is 3.0 and Min(0.0, -0.0) is -0.0.
        return Math.min(x, y);
    }
}
