package diaspora.agent.predicate;

import diaspora.agent.Agent;
import diaspora.agent.term.NumberTerm;
import diaspora.agent.term.Term;
import diaspora.agent.term.TermType;

/**
 * Holds when the first number is greater than the second.
 */
public class NumberGreaterThanPredicate extends Predicate {

	public NumberGreaterThanPredicate() {
		super(new Term[2]);
	}

	public NumberGreaterThanPredicate(final NumberTerm term0, final NumberTerm term1) {
		super(new Term[] { term0, term1 });
	}

	@Override
	public String getName() {
		return "GreaterThan";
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
		return Truth.valueOf(first.doubleValue() > second.doubleValue());
	}
}
