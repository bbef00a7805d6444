/*
 * Gives rules an asteroid belt type term read from a faction system variable: the base class picks
 * the system and the stored constant, and this class evaluates that constant.
 */
package diaspora.agent.term.variable.system;

import diaspora.agent.Agent;
import diaspora.agent.term.AsteroidBeltTypeTerm;
import diaspora.agent.term.SystemTerm;
import diaspora.solar.ResourceBeltType;

/**
 * Reads the asteroid belt type system variable of its key in the agent's faction.
 */
public class AsteroidBeltTypeFactionVariableTerm extends FactionSystemVariableTerm implements AsteroidBeltTypeTerm {

    /**
     * Reads for the local system, since the base one-key constructor supplies a
     * LocalSystemConstant.
     */
    public AsteroidBeltTypeFactionVariableTerm(final String key) {
        super(key);
    }

    public AsteroidBeltTypeFactionVariableTerm(final String key, final SystemTerm system) {
        super(key, system);
    }

    @Override
    public ResourceBeltType evaluate(final Agent agent) {
        final AsteroidBeltTypeTerm variable = getVariable(agent, AsteroidBeltTypeTerm.class);
        // Null if any lookup step fails or the stored constant is not an AsteroidBeltTypeTerm.
        return variable == null ? null : variable.evaluate(agent);
    }

    @Override
    protected FactionSystemVariableTerm create(final String key, final SystemTerm system) {
        // Called by the base copy and bindFleetClient, so both keep this concrete type.
        return new AsteroidBeltTypeFactionVariableTerm(key, system);
    }
}
