/*
 * Maps a fleet term to that fleet's designation; the single argument may be supplied through the
 * constructor or left empty by the no-argument constructor for the editor to fill.
 */
package diaspora.agent.term.function.designation;

import diaspora.agent.Agent;
import diaspora.agent.term.DesignationTerm;
import diaspora.agent.term.FleetTerm;
import diaspora.agent.term.Term;
import diaspora.agent.term.TermType;
import diaspora.agent.term.function.FunctionTerm;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.member.Designation;

/**
 * The designation of a fleet.
 */
public class FleetDesignation extends FunctionTerm implements DesignationTerm {

    public FleetDesignation() {
        super(new Term[1]);
    }

    public FleetDesignation(final FleetTerm fleet) {
        super(new Term[] { fleet });
    }

    @Override
    public String getName() {
        return "Designation";
    }

    @Override
    public TermType getTermType(final int index) {
        return index >= 0 && index < 1 ? TermType.Fleet : null;
    }

    @Override
    public Designation evaluate(final Agent agent) {
        final FleetTerm fleetTerm = getTerm(0, FleetTerm.class);
        // An empty slot, an argument of the wrong term type, or a fleet term that evaluates to
        // null all end in a null designation.
        final Fleet fleet = fleetTerm == null ? null : fleetTerm.evaluate(agent);
        return fleet == null ? null : fleet.getDesignation();
    }
}
