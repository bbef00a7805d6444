/*
 * Two-slot predicate whose slots both take attitude terms. test evaluates both for the agent and
 * hands the two values to the inherited equal, which decides the truth and deals with values that
 * are null.
 */
package diaspora.agent.predicate;

import diaspora.agent.Agent;
import diaspora.agent.term.AttitudeTerm;
import diaspora.agent.term.Term;
import diaspora.agent.term.TermType;

/**
 * Holds when both attitude terms have the same value.
 */
public class AttitudeEqualsPredicate extends Predicate {

	public AttitudeEqualsPredicate() {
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
			return TermType.Attitude;
		case 1:
			return TermType.Attitude;
		}
		// Any index other than 0 or 1 has no slot and gives null.
		return null;
	}

	@Override
	protected Truth test(final Agent agent) {
		return equal(((AttitudeTerm)terms[0]).evaluate(agent), ((AttitudeTerm)terms[1]).evaluate(agent));
	}
}
