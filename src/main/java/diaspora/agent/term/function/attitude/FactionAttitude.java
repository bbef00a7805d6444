/*
 * Looks up one faction's attitude towards another: both arguments are faction terms evaluated
 * against the same agent, and the result comes from the first faction's getAttitudeTowards.
 */
package diaspora.agent.term.function.attitude;

import diaspora.agent.Agent;
import diaspora.agent.term.AttitudeTerm;
import diaspora.agent.term.FactionTerm;
import diaspora.agent.term.Term;
import diaspora.agent.term.TermType;
import diaspora.agent.term.function.FunctionTerm;
import diaspora.faction.Attitude;
import diaspora.faction.Faction;

/**
 * The attitude of the first faction towards the second.
 */
public class FactionAttitude extends FunctionTerm implements AttitudeTerm {

    public FactionAttitude() {
        super(new Term[2]);
    }

    @Override
    public String getName() {
        return "FactionAttitude";
    }

    @Override
    public TermType getTermType(final int index) {
        // Indices 0 and 1 both take a faction; anything else is past the last argument.
        return index >= 0 && index < 2 ? TermType.Faction : null;
    }

    @Override
    public Attitude evaluate(final Agent agent) {
        final FactionTerm fromTerm = getTerm(0, FactionTerm.class);
        final FactionTerm towardsTerm = getTerm(1, FactionTerm.class);
        final Faction from = fromTerm == null ? null : fromTerm.evaluate(agent);
        final Faction towards = towardsTerm == null ? null : towardsTerm.evaluate(agent);
        // Both sides are evaluated before this check, and a missing or unresolved faction on
        // either side gives null instead of an attitude.
        if (from == null || towards == null) {
            return null;
        }
        return from.getAttitudeTowards(towards);
    }
}
