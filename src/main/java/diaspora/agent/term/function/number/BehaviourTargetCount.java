/*
 * Counts, through the fleet, how many behaviours with a given name target it: argument 0 is the
 * fleet, argument 1 the behaviour name as a string term, and the evaluating agent is passed along
 * to the fleet's count.
 */
package diaspora.agent.term.function.number;

import diaspora.agent.Agent;
import diaspora.agent.term.FleetTerm;
import diaspora.agent.term.NumberTerm;
import diaspora.agent.term.StringTerm;
import diaspora.agent.term.Term;
import diaspora.agent.term.TermType;
import diaspora.agent.term.function.FunctionTerm;
import diaspora.solar.object.fleet.Fleet;

/**
 * The number of behaviours of other agents, of the given root name, that have a fleet as their
 * target; the agent's own behaviours are not counted.
 */
public class BehaviourTargetCount extends FunctionTerm implements NumberTerm {

    public BehaviourTargetCount() {
        super(new Term[2]);
    }

    @Override
    public String getName() {
        return "BehaviourTargetCount";
    }

    @Override
    public TermType getTermType(final int index) {
        switch (index) {
        case 0:
            return TermType.Fleet;
        case 1:
            return TermType.String;
        default:
            return null;
        }
    }

    @Override
    public Double evaluate(final Agent agent) {
        final FleetTerm fleetTerm = getTerm(0, FleetTerm.class);
        final StringTerm nameTerm = getTerm(1, StringTerm.class);
        final Fleet fleet = fleetTerm == null ? null : fleetTerm.evaluate(agent);
        final String name = nameTerm == null ? null : nameTerm.evaluate(agent);
        if (fleet == null || name == null) {
            return null;
        }
        // Both arguments must resolve first; the fleet does the counting with the agent in hand,
        // and the count is cast to double so it fits a number term, so 3 becomes 3.0.
        return (double) fleet.getBehaviourTargetCount(name, agent);
    }
}
