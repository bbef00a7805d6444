/*
 * Gives rules a mining resource type term whose value comes from a faction global variable, looked
 * up by key as a MiningResourceTypeTerm.
 */
package diaspora.agent.term.variable.global;

import diaspora.agent.Agent;
import diaspora.agent.term.MiningResourceTypeTerm;
import diaspora.agent.term.Term;
import diaspora.resource.ResourceType;

/**
 * Reads the mining resource type global variable of its key in the agent's faction.
 */
public class MiningResourceTypeGlobalVariableTerm extends GlobalVariableTerm implements MiningResourceTypeTerm {

    public MiningResourceTypeGlobalVariableTerm(final String key) {
        super(key);
    }

    @Override
    public ResourceType evaluate(final Agent agent) {
        final MiningResourceTypeTerm variable = getVariable(agent, MiningResourceTypeTerm.class);
        // When the lookup finds no such term the result is null; otherwise the stored term is
        // evaluated with this same agent.
        return variable == null ? null : variable.evaluate(agent);
    }

    @Override
    public Term copy() {
        // Only the key is carried into the copy.
        return new MiningResourceTypeGlobalVariableTerm(getKey());
    }
}
