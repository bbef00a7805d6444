/*
 * Two-slot predicate: a fleet and a fleet list. test evaluates both terms for the agent and, when
 * both have values, answers with the list's contains check for the fleet.
 */
package diaspora.agent.predicate;

import diaspora.agent.Agent;
import diaspora.agent.term.FleetList;
import diaspora.agent.term.FleetListTerm;
import diaspora.agent.term.FleetTerm;
import diaspora.agent.term.Term;
import diaspora.agent.term.TermType;
import diaspora.solar.object.fleet.Fleet;

/**
 * Holds when the fleet is in the fleet list.
 */
public class IsFleetMemberOfPredicate extends Predicate {

	public IsFleetMemberOfPredicate() {
		super(new Term[2]);
	}

	@Override
	public String getName() {
		return "IsFleetMemberOf";
	}

	@Override
	public TermType getTermType(final int index) {
		switch (index) {
		case 0:
			return TermType.Fleet;
		case 1:
			return TermType.FleetList;
		}
		return null;
	}

	@Override
	protected Truth test(final Agent agent) {
		final Fleet fleet = ((FleetTerm)terms[0]).evaluate(agent);
		final FleetList list = ((FleetListTerm)terms[1]).evaluate(agent);
		// A missing fleet or list gives Unknown, not False; an empty list with a fleet present
		// gives False.
		if (fleet == null || list == null) {
			return Truth.Unknown;
		}
		return Truth.valueOf(list.contains(fleet));
	}
}
