/*
 * Gives rules an attitude term read from a faction system variable; the base class resolves system
 * and constant, and this class evaluates the constant.
 */
package diaspora.agent.term.variable.system;

import diaspora.agent.Agent;
import diaspora.agent.term.AttitudeTerm;
import diaspora.agent.term.SystemTerm;
import diaspora.faction.Attitude;

/**
 * Reads the attitude system variable of its key in the agent's faction.
 */
public class AttitudeFactionVariableTerm extends FactionSystemVariableTerm implements AttitudeTerm {

    /**
     * Defaults to the local system through the base class's LocalSystemConstant.
     */
    public AttitudeFactionVariableTerm(final String key) {
        super(key);
    }

    public AttitudeFactionVariableTerm(final String key, final SystemTerm system) {
        super(key, system);
    }

    @Override
    public Attitude evaluate(final Agent agent) {
        final AttitudeTerm variable = getVariable(agent, AttitudeTerm.class);
        // Null when no AttitudeTerm is stored for the key in the evaluated system.
        return variable == null ? null : variable.evaluate(agent);
    }

    @Override
    protected FactionSystemVariableTerm create(final String key, final SystemTerm system) {
        // Lets the base copy and bindFleetClient rebuild this type.
        return new AttitudeFactionVariableTerm(key, system);
    }
}
