/*
 * Gives rules an orbitable term read from a faction system variable; the base class resolves
 * system and stored constant, and this class evaluates that constant.
 */
package diaspora.agent.term.variable.system;

import diaspora.agent.Agent;
import diaspora.agent.term.OrbitableTerm;
import diaspora.agent.term.OrbitableValue;
import diaspora.agent.term.SystemTerm;

/**
 * Reads the orbitable system variable of its key in the agent's faction.
 */
public class OrbitableFactionVariableTerm extends FactionSystemVariableTerm implements OrbitableTerm {

    /**
     * Uses the local system, supplied by the base class as a LocalSystemConstant.
     */
    public OrbitableFactionVariableTerm(final String key) {
        super(key);
    }

    public OrbitableFactionVariableTerm(final String key, final SystemTerm system) {
        // A null system term makes every evaluation return null.
        super(key, system);
    }

    @Override
    public OrbitableValue evaluate(final Agent agent) {
        final OrbitableTerm variable = getVariable(agent, OrbitableTerm.class);
        // Null if the lookup fails or the stored constant is not an OrbitableTerm.
        return variable == null ? null : variable.evaluate(agent);
    }

    @Override
    protected FactionSystemVariableTerm create(final String key, final SystemTerm system) {
        // Called by the base copy and bindFleetClient to rebuild this type.
        return new OrbitableFactionVariableTerm(key, system);
    }
}
