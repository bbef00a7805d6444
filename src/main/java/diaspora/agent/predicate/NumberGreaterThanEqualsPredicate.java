package diaspora.agent.predicate;

import diaspora.agent.term.Term;

/**
 * Holds when the first number is greater than or equal to the second.
 */
public class NumberGreaterThanEqualsPredicate extends NumberComparisonPredicate {

	public NumberGreaterThanEqualsPredicate() {
		super(new Term[2]);
	}

	@Override
	public String getName() {
		return "GreaterThanOrEqual";
	}

	@Override
	protected boolean compare(final double first, final double second) {
		// Equal values hold here but not in GreaterThan; NaN on either side gives False.
		return first >= second;
	}
}
