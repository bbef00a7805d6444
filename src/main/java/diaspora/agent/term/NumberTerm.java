package diaspora.agent.term;

import diaspora.agent.Agent;

/**
 * Term whose evaluation against an agent yields a number.
 */
public interface NumberTerm extends Term {

    /**
     * The boxed return type lets an evaluation yield null.
     */
    public Double evaluate(Agent agent);
}
