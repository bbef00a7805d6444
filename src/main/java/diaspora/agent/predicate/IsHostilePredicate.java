/*
 * Two-slot predicate over factions. test evaluates both faction terms for the agent and, when both
 * have values, asks the first faction through isHostileTowards about the second.
 */
package diaspora.agent.predicate;

import diaspora.agent.Agent;
import diaspora.agent.term.FactionTerm;
import diaspora.agent.term.Term;
import diaspora.agent.term.TermType;
import diaspora.faction.Faction;

/**
 * Holds when the first faction is hostile towards the second.
 */
public class IsHostilePredicate extends Predicate {

	public IsHostilePredicate() {
		super(new Term[2]);
	}

	public IsHostilePredicate(final FactionTerm term0, final FactionTerm term1) {
		super(new Term[] { term0, term1 });
	}

	@Override
	public String getName() {
		return "IsHostile";
	}

	@Override
	public TermType getTermType(final int index) {
		switch (index) {
		case 0:
			return TermType.Faction;
		case 1:
			return TermType.Faction;
		}
		return null;
	}

	@Override
	protected Truth test(final Agent agent) {
		final Faction faction = ((FactionTerm)terms[0]).evaluate(agent);
		final Faction other = ((FactionTerm)terms[1]).evaluate(agent);
		// Either faction without a value gives Unknown rather than False.
		if (faction == null || other == null) {
			return Truth.Unknown;
		}
		// The check runs one way only: swapping the slots asks whether the second faction is
		// hostile towards the first, which may differ.
		return Truth.valueOf(faction.isHostileTowards(other));
	}
}
