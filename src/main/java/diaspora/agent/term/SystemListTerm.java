package diaspora.agent.term;

import diaspora.agent.Agent;

/**
 * Term whose evaluation against an agent yields a list of systems.
 */
public interface SystemListTerm extends Term {

    /**
     * May yield null, as a list belief does while its belief is unset.
     */
    public SystemList evaluate(Agent agent);
}
