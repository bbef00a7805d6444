package diaspora.agent.term.function.number;

import diaspora.agent.Agent;
import diaspora.agent.term.FactionTerm;
import diaspora.agent.term.NumberTerm;
import diaspora.agent.term.Term;
import diaspora.agent.term.TermType;
import diaspora.agent.term.function.FunctionTerm;
import diaspora.faction.Faction;

/**
 * How far, in percent, a tribute demand between the agent's faction and a faction is towards its
 * deadline, as Faction.getTributeTimeElapsedPercent gives it; null while there is none.
 */
public class TributeTimeElapsedPct extends FunctionTerm implements NumberTerm {

    public TributeTimeElapsedPct() {
        super(new Term[1]);
    }

    @Override
    public String getName() {
        return "TributeTimeElapsed%";
    }

    @Override
    public TermType getTermType(final int index) {
        return index >= 0 && index < 1 ? TermType.Faction : null;
    }

    @Override
    public Double evaluate(final Agent agent) {
        final FactionTerm factionTerm = getTerm(0, FactionTerm.class);
        final Faction counterpart = factionTerm == null ? null : factionTerm.evaluate(agent);
        // A missing counterpart, agent or agent faction gives null, so the faction call below is
        // never made on a null faction or with a null counterpart.
        if (counterpart == null || agent == null || agent.getFaction() == null) {
            return null;
        }
        return agent.getFaction().getTributeTimeElapsedPercent(counterpart);
    }
}
