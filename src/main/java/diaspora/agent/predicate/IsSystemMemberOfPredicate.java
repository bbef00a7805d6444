/*
 * Two-slot predicate: a system and a list of system terms. test evaluates both for the agent and
 * then evaluates each entry of the list in turn, holding as soon as one entry yields a system
 * equal to the given one.
 */
package diaspora.agent.predicate;

import diaspora.agent.Agent;
import diaspora.agent.term.SystemList;
import diaspora.agent.term.SystemListTerm;
import diaspora.agent.term.SystemTerm;
import diaspora.agent.term.Term;
import diaspora.agent.term.TermType;
import diaspora.solar.SolarModel;

/**
 * Holds when one of the entries of the system list stands for the system.
 */
public class IsSystemMemberOfPredicate extends Predicate {

	public IsSystemMemberOfPredicate() {
		super(new Term[2]);
	}

	@Override
	public String getName() {
		return "IsSystemMemberOf";
	}

	@Override
	public TermType getTermType(final int index) {
		switch (index) {
		case 0:
			return TermType.System;
		case 1:
			return TermType.SystemList;
		}
		return null;
	}

	@Override
	protected Truth test(final Agent agent) {
		final SolarModel system = ((SystemTerm)terms[0]).evaluate(agent);
		final SystemList list = ((SystemListTerm)terms[1]).evaluate(agent);
		// A missing system or list gives Unknown, while an empty list gives False.
		if (system == null || list == null) {
			return Truth.Unknown;
		}
		for (final SystemTerm entry : list.getSystems()) {
			// Null entries, and entries that evaluate to null, are skipped; e.g. entries [null, X,
			// Y] checked against Y evaluate X, then Y, and return True.
			if (entry != null && system.equals(entry.evaluate(agent))) {
				return Truth.True;
			}
		}
		return Truth.False;
	}
}
