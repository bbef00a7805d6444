package diaspora.agent.predicate;

import diaspora.agent.Agent;
import diaspora.agent.term.NumberTerm;
import diaspora.agent.term.Term;
import diaspora.agent.term.TermType;

/**
 * Holds when the first number is less than the second.
 */
public class NumberLessThanPredicate extends Predicate {

	public NumberLessThanPredicate() {
		super(new Term[2]);
	}

	@Override
	public String getName() {
		return "LessThan";
	}

	@Override
	public int getNumberOfTerms() {
		return 2;
	}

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
		if (first == null || second == null) {
			return Truth.Unknown;
		}
		return Truth.valueOf(first.doubleValue() < second.doubleValue());
	}
}
