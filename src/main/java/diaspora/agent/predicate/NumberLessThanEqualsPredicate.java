package diaspora.agent.predicate;

import diaspora.agent.term.Term;

/**
 * Holds when the first number is less than or equal to the second.
 */
public class NumberLessThanEqualsPredicate extends NumberComparisonPredicate {

	public NumberLessThanEqualsPredicate() {
		super(new Term[2]);
	}

	@Override
	public String getName() {
		return "LessThanOrEqual";
	}

	@Override
	protected boolean compare(final double first, final double second) {
		// Equal values hold here but not in LessThan; NaN on either side gives False.
		return first <= second;
	}
}
