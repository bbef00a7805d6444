/*
 * Gives rules a faction-valued term read from a faction system variable; the base class finds the
 * constant, and this class evaluates it for the agent.
 */
package diaspora.agent.term.variable.system;

import diaspora.agent.Agent;
import diaspora.agent.term.FactionTerm;
import diaspora.agent.term.SystemTerm;
import diaspora.faction.Faction;

/**
 * Reads the faction system variable of its key in the agent's faction.
 */
public class FactionFactionVariableTerm extends FactionSystemVariableTerm implements FactionTerm {

    /**
     * Reads for the local system through the base class's LocalSystemConstant.
     */
    public FactionFactionVariableTerm(final String key) {
        super(key);
    }

    public FactionFactionVariableTerm(final String key, final SystemTerm system) {
        // A null system term makes every evaluation return null.
        super(key, system);
    }

    @Override
    public Faction evaluate(final Agent agent) {
        final FactionTerm variable = getVariable(agent, FactionTerm.class);
        // Null when no FactionTerm is stored for the key in that system.
        return variable == null ? null : variable.evaluate(agent);
    }

    @Override
    protected FactionSystemVariableTerm create(final String key, final SystemTerm system) {
        // Base copy and bindFleetClient call this to rebuild the same type.
        return new FactionFactionVariableTerm(key, system);
    }
}
