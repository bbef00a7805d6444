/*
 * Predicate over one fleet term that holds when that fleet is tracked. It is Unknown rather than
 * False when the term yields no fleet, so the negated form does not hold either.
 */
package diaspora.agent.predicate;

import diaspora.agent.Agent;
import diaspora.agent.term.FleetTerm;
import diaspora.agent.term.Term;
import diaspora.agent.term.TermType;
import diaspora.solar.object.fleet.Fleet;

/**
 * Holds when the fleet is tracked.
 */
public class IsTrackedPredicate extends Predicate {

	public IsTrackedPredicate() {
		// Leaves the single term slot empty for the caller to fill with a fleet term.
		super(new Term[1]);
	}

	public IsTrackedPredicate(final FleetTerm term0) {
		super(new Term[] { term0 });
	}

	@Override
	public String getName() {
		return "IsTracked";
	}

	@Override
	public TermType getTermType(final int index) {
		switch (index) {
		case 0:
			return TermType.Fleet;
		}
		return null;
	}

	@Override
	protected Truth test(final Agent agent) {
		final Fleet fleet = ((FleetTerm)terms[0]).evaluate(agent);
		if (fleet == null) {
			return Truth.Unknown;
		}
		return Truth.valueOf(fleet.isTracked());
	}
}
