/*
 * Two-slot predicate whose slots both take fleet terms. test evaluates both for the agent and
 * hands the two values to the inherited equal, which decides the truth and deals with values that
 * are null.
 */
package diaspora.agent.predicate;

import diaspora.agent.Agent;
import diaspora.agent.term.FleetTerm;
import diaspora.agent.term.Term;
import diaspora.agent.term.TermType;

/**
 * Holds when both fleet terms have the same value.
 */
public class FleetEqualsPredicate extends Predicate {

	/**
	 * Leaves both slots empty to be filled later; the two-term constructor fills them at once.
	 */
	public FleetEqualsPredicate() {
		super(new Term[2]);
	}

	public FleetEqualsPredicate(final FleetTerm term0, final FleetTerm term1) {
		super(new Term[] { term0, term1 });
	}

	@Override
	public String getName() {
		return "Equal";
	}

	@Override
	public TermType getTermType(final int index) {
		switch (index) {
		case 0:
			return TermType.Fleet;
		case 1:
			return TermType.Fleet;
		}
		return null;
	}

	@Override
	protected Truth test(final Agent agent) {
		return equal(((FleetTerm)terms[0]).evaluate(agent), ((FleetTerm)terms[1]).evaluate(agent));
	}
}
