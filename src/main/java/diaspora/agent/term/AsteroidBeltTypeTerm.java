/*
 * Contract for a term that evaluates to a resource belt type for an agent.
 */
package diaspora.agent.term;

import diaspora.agent.Agent;
import diaspora.solar.ResourceBeltType;

public interface AsteroidBeltTypeTerm extends Term {

    public ResourceBeltType evaluate(Agent agent);
}
