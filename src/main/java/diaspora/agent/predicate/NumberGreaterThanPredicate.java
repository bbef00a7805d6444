/*
 * Two-number predicate named GreaterThan that holds only when the first is strictly greater; for
 * example, 5 against 5 gives False.
 */
package diaspora.agent.predicate;

import diaspora.agent.term.NumberTerm;
import diaspora.agent.term.Term;

/**
 * Holds when the first number is greater than the second.
 */
public class NumberGreaterThanPredicate extends NumberComparisonPredicate {

	public NumberGreaterThanPredicate() {
		super(new Term[2]);
	}

	/**
	 * Builds the predicate with both slots filled; term0 is compared against term1.
	 */
	public NumberGreaterThanPredicate(final NumberTerm term0, final NumberTerm term1) {
		super(new Term[] { term0, term1 });
	}

	@Override
	public String getName() {
		return "GreaterThan";
	}

	@Override
	protected boolean compare(final double first, final double second) {
		return first > second;
	}
}
