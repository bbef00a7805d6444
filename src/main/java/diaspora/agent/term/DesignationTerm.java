/*
 * Contract for a term that evaluates to a fleet designation for an agent.
 */
package diaspora.agent.term;

import diaspora.agent.Agent;
import diaspora.solar.object.fleet.member.Designation;

public interface DesignationTerm extends Term {

    public Designation evaluate(Agent agent);
}
