/*
 * Resolves to the fleet managed by the evaluating agent at each evaluation instead of a stored
 * value, so one instance serves any agent.
 */
package diaspora.agent.term.constant;

import diaspora.agent.Agent;
import diaspora.agent.term.FleetTerm;
import diaspora.agent.term.Term;
import diaspora.solar.object.fleet.Fleet;

/**
 * The fleet the agent manages; null while it manages none.
 */
public class ThisFleetConstant extends ConstantTerm<Fleet> implements FleetTerm {

    public ThisFleetConstant() {
        super(null);
    }

    @Override
    public Fleet evaluate(final Agent agent) {
        // No agent means no managed fleet, so null.
        return agent == null ? null : agent.getManaging();
    }

    @Override
    public Term copy() {
        return new ThisFleetConstant();
    }

    @Override
    public String toString() {
        return "this";
    }
}
