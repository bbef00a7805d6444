/*
 * Gives rules a freight type set term read from a faction system variable; the base class picks
 * system and constant, and this class evaluates that constant for the agent.
 */
package diaspora.agent.term.variable.system;

import diaspora.agent.Agent;
import diaspora.agent.term.FreightTypeSetTerm;
import diaspora.agent.term.SystemTerm;
import diaspora.freight.FreightTypeSet;

/**
 * Reads the freight type set system variable of its key in the agent's faction.
 */
public class FreightTypeSetFactionVariableTerm extends FactionSystemVariableTerm implements FreightTypeSetTerm {

    /**
     * Uses the local system through the base class's LocalSystemConstant.
     */
    public FreightTypeSetFactionVariableTerm(final String key) {
        super(key);
    }

    public FreightTypeSetFactionVariableTerm(final String key, final SystemTerm system) {
        // The given system term selects which system's value is read; null makes evaluation return
        // null.
        super(key, system);
    }

    @Override
    public FreightTypeSet evaluate(final Agent agent) {
        final FreightTypeSetTerm variable = getVariable(agent, FreightTypeSetTerm.class);
        // Null when the stored constant is absent or not a FreightTypeSetTerm.
        return variable == null ? null : variable.evaluate(agent);
    }

    @Override
    protected FactionSystemVariableTerm create(final String key, final SystemTerm system) {
        // Keeps the subclass type through base copy and bindFleetClient.
        return new FreightTypeSetFactionVariableTerm(key, system);
    }
}
