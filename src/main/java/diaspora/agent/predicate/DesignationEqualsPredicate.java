/*
 * Two-slot predicate whose slots both take designation terms. test evaluates both for the agent
 * and hands the two values to the inherited equal, which decides the truth and deals with values
 * that are null.
 */
package diaspora.agent.predicate;

import diaspora.agent.Agent;
import diaspora.agent.term.DesignationTerm;
import diaspora.agent.term.Term;
import diaspora.agent.term.TermType;

/**
 * Holds when both designation terms have the same value.
 */
public class DesignationEqualsPredicate extends Predicate {

	/**
	 * Leaves both slots empty to be filled later; the two-term constructor fills them at once.
	 */
	public DesignationEqualsPredicate() {
		super(new Term[2]);
	}

	public DesignationEqualsPredicate(final DesignationTerm term0, final DesignationTerm term1) {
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
			return TermType.Designation;
		case 1:
			return TermType.Designation;
		}
		// Any index other than 0 or 1 has no slot and gives null.
		return null;
	}

	@Override
	protected Truth test(final Agent agent) {
		return equal(((DesignationTerm)terms[0]).evaluate(agent), ((DesignationTerm)terms[1]).evaluate(agent));
	}
}
