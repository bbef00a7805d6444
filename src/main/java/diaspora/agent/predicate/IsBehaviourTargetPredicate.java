package diaspora.agent.predicate;

import diaspora.agent.Agent;
import diaspora.agent.term.FleetTerm;
import diaspora.agent.term.StringTerm;
import diaspora.agent.term.Term;
import diaspora.agent.term.TermType;
import diaspora.solar.object.fleet.Fleet;

/**
 * Holds when the fleet is the target of a behaviour of another agent whose root (behaviour or
 * service) has the given name.
 */
public class IsBehaviourTargetPredicate extends Predicate {

	public IsBehaviourTargetPredicate() {
		super(new Term[2]);
	}

	public IsBehaviourTargetPredicate(final FleetTerm term0, final StringTerm term1) {
		super(new Term[] { term0, term1 });
	}

	@Override
	public String getName() {
		return "IsBehaviourTarget";
	}

	@Override
	public TermType getTermType(final int index) {
		switch (index) {
		case 0:
			return TermType.Fleet;
		case 1:
			return TermType.String;
		}
		return null;
	}

	@Override
	protected Truth test(final Agent agent) {
		final Fleet fleet = ((FleetTerm)terms[0]).evaluate(agent);
		final String name = ((StringTerm)terms[1]).evaluate(agent);
		// A missing fleet or name gives Unknown rather than False.
		if (fleet == null || name == null) {
			return Truth.Unknown;
		}
		// Holds on a count of one or more; the agent is passed along with the name to the count.
		return Truth.valueOf(fleet.getBehaviourTargetCount(name, agent) > 0);
	}
}
