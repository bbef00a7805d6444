/*
 * Three-slot predicate: a source fleet, a destination fleet and a set of freight types. test
 * evaluates all three terms for the agent and, when each has a value, asks the source fleet
 * through hasExportsTo whether it exports any of these types to the destination.
 */
package diaspora.agent.predicate;

import diaspora.agent.Agent;
import diaspora.agent.term.FleetTerm;
import diaspora.agent.term.FreightTypeSetTerm;
import diaspora.agent.term.Term;
import diaspora.agent.term.TermType;
import diaspora.freight.FreightTypeSet;
import diaspora.solar.object.fleet.Fleet;

/**
 * Holds when the first fleet has exports of the given freight types for the second fleet.
 */
public class HasExportsOfTypesPredicate extends Predicate {

	public HasExportsOfTypesPredicate() {
		super(new Term[3]);
	}

	@Override
	public String getName() {
		return "HasExports";
	}

	@Override
	public TermType getTermType(final int index) {
		switch (index) {
		case 0:
			return TermType.Fleet;
		case 1:
			return TermType.Fleet;
		case 2:
			return TermType.FreightTypeSet;
		}
		return null;
	}

	@Override
	protected Truth test(final Agent agent) {
		final Fleet source = ((FleetTerm)terms[0]).evaluate(agent);
		final Fleet destination = ((FleetTerm)terms[1]).evaluate(agent);
		final FreightTypeSet types = ((FreightTypeSetTerm)terms[2]).evaluate(agent);
		// A term without a value gives Unknown rather than False, so an unresolved fleet or type
		// set is not read as having no exports.
		if (source == null || destination == null || types == null) {
			return Truth.Unknown;
		}
		// Slot order matters: slot 0 is the fleet asked, and slot 1 is the destination passed to
		// it.
		return Truth.valueOf(source.hasExportsTo(destination, types));
	}
}
