/*
 * Term that evaluates, for a given agent, to one freight type.
 */
package diaspora.agent.term;

import diaspora.agent.Agent;
import diaspora.freight.FreightType;

public interface FreightTypeTerm extends Term {

    public FreightType evaluate(Agent a);
}
