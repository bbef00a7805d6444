/*
 * Two-slot predicate over fleets. test evaluates both fleet terms for the agent and, when both
 * have values, asks the first fleet through hasExportsTo whether it exports to the second, with no
 * filter on freight type.
 */
package diaspora.agent.predicate;

import diaspora.agent.Agent;
import diaspora.agent.term.FleetTerm;
import diaspora.agent.term.Term;
import diaspora.agent.term.TermType;
import diaspora.solar.object.fleet.Fleet;

/**
 * Holds when the first fleet has exports for the second fleet.
 */
public class HasExportsPredicate extends Predicate {

	public HasExportsPredicate() {
		super(new Term[2]);
	}

	public HasExportsPredicate(final FleetTerm term0, final FleetTerm term1) {
		super(new Term[] { term0, term1 });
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
		}
		return null;
	}

	@Override
	protected Truth test(final Agent agent) {
		final Fleet source = ((FleetTerm)terms[0]).evaluate(agent);
		final Fleet destination = ((FleetTerm)terms[1]).evaluate(agent);
		// Either fleet without a value gives Unknown rather than False, so a missing fleet is not
		// read as having no exports.
		if (source == null || destination == null) {
			return Truth.Unknown;
		}
		// Slot order matters: slot 0 is the exporting fleet and slot 1 the destination.
		return Truth.valueOf(source.hasExportsTo(destination));
	}
}
