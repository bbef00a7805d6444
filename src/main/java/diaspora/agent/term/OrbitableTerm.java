package diaspora.agent.term;

import diaspora.agent.Agent;

/**
 * Term whose evaluation against an agent yields an orbitable together with its system.
 */
public interface OrbitableTerm extends Term {

    /**
     * Returns the orbitable paired with its system; see OrbitableValue.
     */
    public OrbitableValue evaluate(Agent agent);
}
