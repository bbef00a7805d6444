/*
 * Term that evaluates, for a given agent, to a freight type set.
 */
package diaspora.agent.term;

import diaspora.agent.Agent;
import diaspora.freight.FreightTypeSet;

public interface FreightTypeSetTerm extends Term {

    public FreightTypeSet evaluate(Agent a);
}
