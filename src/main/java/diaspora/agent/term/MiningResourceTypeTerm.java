/*
 * Term that evaluates, for a given agent, to a resource type.
 */
package diaspora.agent.term;

import diaspora.agent.Agent;
import diaspora.resource.ResourceType;

public interface MiningResourceTypeTerm extends Term {

    public ResourceType evaluate(Agent a);
}
