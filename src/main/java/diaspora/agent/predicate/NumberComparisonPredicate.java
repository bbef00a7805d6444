/*
 * Base for two-number predicates: test evaluates both number terms against the agent and passes
 * their primitive values to the subclass's compare. When either term yields null it returns
 * Unknown and never calls compare.
 */
package diaspora.agent.predicate;

import diaspora.agent.Agent;
import diaspora.agent.term.NumberTerm;
import diaspora.agent.term.Term;
import diaspora.agent.term.TermType;

/**
 * Compares two numbers; subclasses give the name and the comparison. Unknown when either number
 * is missing.
 */
public abstract class NumberComparisonPredicate extends Predicate {

	protected NumberComparisonPredicate(final Term[] terms) {
		super(terms);
	}

	protected abstract boolean compare(double first, double second);

	@Override
	public TermType getTermType(final int index) {
		switch (index) {
		case 0:
			return TermType.Number;
		case 1:
			return TermType.Number;
		}
		return null;
	}

	@Override
	protected Truth test(final Agent agent) {
		final Double first = ((NumberTerm)terms[0]).evaluate(agent);
		final Double second = ((NumberTerm)terms[1]).evaluate(agent);
		// Checking both before unboxing keeps doubleValue from running on null; for example, first
		// 3.0 and second null gives Unknown.
		if (first == null || second == null) {
			return Truth.Unknown;
		}
		return Truth.valueOf(compare(first.doubleValue(), second.doubleValue()));
	}
}
