package diaspora.agent.term.constant;

import diaspora.agent.Agent;
import diaspora.agent.term.SystemTerm;
import diaspora.agent.term.Term;
import diaspora.solar.SolarModel;

/**
 * The system the agent's fleet is in; null while the agent manages no fleet or its fleet is
 * between systems.
 */
public class LocalSystemConstant extends ConstantTerm<SolarModel> implements SystemTerm {

    public LocalSystemConstant() {
        super(null);
    }

    @Override
    public SolarModel evaluate(final Agent agent) {
        // The stored value is never read; the system comes from the agent at each evaluation, so
        // it follows the fleet.
        return agent == null ? null : agent.getSolarModel();
    }

    @Override
    public Term copy() {
        // The constant holds no value, so a fresh instance is a full copy.
        return new LocalSystemConstant();
    }

    @Override
    public String toString() {
        return "local";
    }
}
