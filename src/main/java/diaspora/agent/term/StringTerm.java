package diaspora.agent.term;

import diaspora.agent.Agent;

/**
 * Term whose evaluation against an agent yields a string.
 */
public interface StringTerm extends Term {

    /**
     * Each call evaluates the term afresh against the given agent.
     */
    public String evaluate(Agent agent);
}
