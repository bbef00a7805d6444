/*
 * Two-number predicate named Equal that holds on exact double equality, so 0.1+0.2 against 0.3
 * gives False.
 */
package diaspora.agent.predicate;

import diaspora.agent.term.Term;

/**
 * Holds when both numbers are equal.
 */
public class NumberEqualsPredicate extends NumberComparisonPredicate {

	public NumberEqualsPredicate() {
		super(new Term[2]);
	}

	@Override
	public String getName() {
		return "Equal";
	}

	@Override
	protected boolean compare(final double first, final double second) {
		return first == second;
	}
}
