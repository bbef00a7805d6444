/*
 * Two-slot predicate whose slots both take faction terms. test evaluates both for the agent and
 * hands the two values to the inherited equal, which decides the truth and deals with values that
 * are null.
 */
package diaspora.agent.predicate;

import diaspora.agent.Agent;
import diaspora.agent.term.FactionTerm;
import diaspora.agent.term.Term;
import diaspora.agent.term.TermType;

/**
 * Holds when both faction terms have the same value.
 */
public class FactionEqualsPredicate extends Predicate {

	public FactionEqualsPredicate() {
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
			return TermType.Faction;
		case 1:
			return TermType.Faction;
		}
		// Any index other than 0 or 1 has no slot and gives null.
		return null;
	}

	@Override
	protected Truth test(final Agent agent) {
		return equal(((FactionTerm)terms[0]).evaluate(agent), ((FactionTerm)terms[1]).evaluate(agent));
	}
}
