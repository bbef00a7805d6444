/*
 * Contract for a term that evaluates to a fleet list for an agent.
 */
package diaspora.agent.term;

import diaspora.agent.Agent;

public interface FleetListTerm extends Term {

    public FleetList evaluate(Agent agent);
}
