/*
 * Contract for a term that evaluates to a faction for a given agent.
 */
package diaspora.agent.term;

import diaspora.agent.Agent;
import diaspora.faction.Faction;

public interface FactionTerm extends Term {

    public Faction evaluate(final Agent agent);

}
