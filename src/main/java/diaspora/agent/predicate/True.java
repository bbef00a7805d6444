/*
 * Predicate with no terms whose test is always True, so its negated form is always False and never
 * Unknown.
 */
package diaspora.agent.predicate;

import diaspora.agent.Agent;
import diaspora.agent.term.Term;
import diaspora.agent.term.TermType;

/**
 * Always holds, or, negated, never holds.
 */
public class True extends Predicate {

	public True() {
		super(new Term[0]);
	}

	@Override
	public String getName() {
		return "True";
	}

	@Override
	public TermType getTermType(final int index) {
		// There are no term slots, so every index gives null.
		return null;
	}

	@Override
	protected Truth test(final Agent agent) {
		return Truth.True;
	}
}
