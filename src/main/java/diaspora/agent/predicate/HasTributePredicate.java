/*
 * Two-slot predicate over fleets. test evaluates both fleet terms for the agent and, when both
 * have values, asks the first fleet through hasTributeFor whether it holds tribute for the second.
 */
package diaspora.agent.predicate;

import diaspora.agent.Agent;
import diaspora.agent.term.FleetTerm;
import diaspora.agent.term.Term;
import diaspora.agent.term.TermType;
import diaspora.solar.object.fleet.Fleet;

/**
 * Holds when the first fleet has tribute for the second fleet.
 */
public class HasTributePredicate extends Predicate {

	public HasTributePredicate() {
		super(new Term[2]);
	}

	@Override
	public String getName() {
		return "HasTribute";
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
		final Fleet source = ((FleetTerm)terms[0]).evaluate(agent);
		final Fleet destination = ((FleetTerm)terms[1]).evaluate(agent);
		// Either fleet without a value gives Unknown, not False; swapping the slots asks the other
		// fleet.
		if (source == null || destination == null) {
			return Truth.Unknown;
		}
		return Truth.valueOf(source.hasTributeFor(destination));
	}
}
