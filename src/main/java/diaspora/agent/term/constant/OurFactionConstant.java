/*
 * Stands for whichever agent evaluates it: the stored value stays null, and evaluate asks the
 * agent for its faction on each call.
 */
package diaspora.agent.term.constant;

import diaspora.agent.Agent;
import diaspora.agent.term.FactionTerm;
import diaspora.agent.term.Term;
import diaspora.faction.Faction;

/**
 * The agent's own faction.
 */
public class OurFactionConstant extends ConstantTerm<Faction> implements FactionTerm {

    public OurFactionConstant() {
        super(null);
    }

    @Override
    public Faction evaluate(final Agent agent) {
        // A null agent yields null rather than a faction.
        return agent == null ? null : agent.getFaction();
    }

    @Override
    public Term copy() {
        return new OurFactionConstant();
    }

    @Override
    public String toString() {
        return "ours";
    }
}
