package diaspora.agent.term.function.number;

import diaspora.agent.Agent;
import diaspora.agent.term.FactionTerm;
import diaspora.agent.term.NumberTerm;
import diaspora.agent.term.Term;
import diaspora.agent.term.TermType;
import diaspora.agent.term.function.FunctionTerm;
import diaspora.faction.Faction;
import diaspora.faction.diplomacy.demand.FactionDemand;
import diaspora.renderer.DeadlineProgress;

/**
 * How far, in percent, the most advanced tribute demand that a faction has made of the agent's
 * faction is towards its deadline; null while it has made none with a deadline.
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
    protected FunctionTerm create() {
        return new TributeTimeElapsedPct();
    }

    @Override
    public Double evaluate(final Agent agent) {
        final FactionTerm factionTerm = getTerm(0, FactionTerm.class);
        final Faction demanding = factionTerm == null ? null : factionTerm.evaluate(agent);
        if (demanding == null || agent == null || agent.getFaction() == null) {
            return null;
        }
        Double elapsed = null;
        for (FactionDemand demand : agent.getFaction().getTributeDemands(demanding).values()) {
            final DeadlineProgress progress = demand.getDeadlineProgress();
            if (progress != null) {
                final double pct;
                if (progress.isExpired() || progress.getDurationMillans() <= 0L) {
                    pct = 100d;
                } else {
                    final long remaining = progress.getDeadlineTimeMillans() - progress.getClockTimeMillans();
                    pct = 100d * (progress.getDurationMillans() - remaining) / progress.getDurationMillans();
                }
                if (elapsed == null || pct > elapsed) {
                    elapsed = pct;
                }
            }
        }
        return elapsed;
    }
}
