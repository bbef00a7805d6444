/*
 * Predicate named Equal over two string terms. It delegates to Predicate.equal, so it holds on
 * String.equals and is Unknown when either term evaluates to null.
 */
package diaspora.agent.predicate;

import diaspora.agent.Agent;
import diaspora.agent.term.StringTerm;
import diaspora.agent.term.Term;
import diaspora.agent.term.TermType;

/**
 * Holds when both string terms have the same value.
 */
public class StringEqualsPredicate extends Predicate {

	public StringEqualsPredicate() {
		super(new Term[2]);
	}

	@Override
	public String getName() {
		return "Equal";
	}

	@Override
	public TermType getTermType(final int index) {
		switch (index) {
		case 0:
			return TermType.String;
		case 1:
			return TermType.String;
		}
		return null;
	}

	@Override
	protected Truth test(final Agent agent) {
		// Both terms are evaluated before equal checks either value for null.
		return equal(((StringTerm)terms[0]).evaluate(agent), ((StringTerm)terms[1]).evaluate(agent));
	}
}
