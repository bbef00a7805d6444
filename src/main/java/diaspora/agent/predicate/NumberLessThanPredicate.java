package diaspora.agent.predicate;

import diaspora.agent.term.Term;

/**
 * Holds when the first number is less than the second.
 */
public class NumberLessThanPredicate extends NumberComparisonPredicate {

	public NumberLessThanPredicate() {
		super(new Term[2]);
	}

	@Override
	public String getName() {
		return "LessThan";
	}

	@Override
	protected boolean compare(final double first, final double second) {
		// Strict: 5 < 5 is False, so its negation holds for 5 >= 5.
		return first < second;
	}
}
