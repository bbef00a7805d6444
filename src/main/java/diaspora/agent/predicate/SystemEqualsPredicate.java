/*
 * Predicate named Equal over two system terms. Through Predicate.equal it is Unknown when either
 * term yields no system; otherwise it gives the result of equals on the two systems.
 */
package diaspora.agent.predicate;

import diaspora.agent.Agent;
import diaspora.agent.term.SystemTerm;
import diaspora.agent.term.Term;
import diaspora.agent.term.TermType;

/**
 * Holds when both system terms have the same value.
 */
public class SystemEqualsPredicate extends Predicate {

	public SystemEqualsPredicate() {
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
			return TermType.System;
		case 1:
			return TermType.System;
		}
		return null;
	}

	@Override
	protected Truth test(final Agent agent) {
		// Both terms are evaluated before equal checks either value for null.
		return equal(((SystemTerm)terms[0]).evaluate(agent), ((SystemTerm)terms[1]).evaluate(agent));
	}
}
