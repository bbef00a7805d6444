package diaspora.agent.term;

import diaspora.agent.Agent;
import diaspora.solar.SolarModel;

/**
 * Term whose evaluation against an agent yields a solar system.
 */
public interface SystemTerm extends Term {

    /**
     * May yield null, for an unset belief or when there is no agent.
     */
    public SolarModel evaluate(Agent agent);
}
