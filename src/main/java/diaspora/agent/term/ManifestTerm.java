/*
 * Term that evaluates, for a given agent, to a freight manifest.
 */
package diaspora.agent.term;

import diaspora.agent.Agent;
import diaspora.freight.Manifest;

public interface ManifestTerm extends Term {

    public Manifest evaluate(Agent a);
}
