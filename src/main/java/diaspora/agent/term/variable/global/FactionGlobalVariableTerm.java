/*
 * Offers a faction kept as a faction global variable of the agent's own faction. The constant is
 * fetched as a FactionTerm and evaluated, and a missing or mistyped variable gives null.
 */
package diaspora.agent.term.variable.global;

import diaspora.agent.Agent;
import diaspora.agent.term.FactionTerm;
import diaspora.agent.term.Term;
import diaspora.faction.Faction;

/**
 * Reads the faction global variable of its key in the agent's faction.
 */
public class FactionGlobalVariableTerm extends GlobalVariableTerm implements FactionTerm {

    public FactionGlobalVariableTerm(final String key) {
        super(key);
    }

    @Override
    public Faction evaluate(final Agent agent) {
        final FactionTerm variable = getVariable(agent, FactionTerm.class);
        return variable == null ? null : variable.evaluate(agent);
    }

    @Override
    public Term copy() {
        // A fresh term with the same key, since the key is the only state held here.
        return new FactionGlobalVariableTerm(getKey());
    }
}
