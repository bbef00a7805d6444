/*
 * Contract for a term that evaluates to an attitude for an agent.
 */
package diaspora.agent.term;

import diaspora.agent.Agent;
import diaspora.faction.Attitude;

public interface AttitudeTerm extends Term {

    public Attitude evaluate(Agent agent);
}
