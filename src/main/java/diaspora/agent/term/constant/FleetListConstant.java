package diaspora.agent.term.constant;

import diaspora.agent.term.FleetList;
import diaspora.agent.term.FleetListTerm;
import diaspora.agent.term.Term;
import diaspora.game.RecoveryYellowPages;
import diaspora.solar.object.fleet.Fleet;

import java.util.ArrayList;
import java.util.List;

/**
 * Constant list of fleets, such as the stops of a route. A loaded constant holds the fleets' UIDs
 * until recover finds the fleets.
 */
public class FleetListConstant extends ConstantTerm<FleetList> implements FleetListTerm {

    /**
     * UIDs waiting for recover, in list order; null once resolved.
     */
    private List<String> fleetUIDs;

    /**
     * An empty list.
     */
    public FleetListConstant() {
        super(new FleetList());
    }

    public FleetListConstant(final FleetList value) {
        super(value);
    }

    /**
     * A null list of UIDs gives an empty list.
     */
    public FleetListConstant(final List<String> fleetUIDs) {
        super(new FleetList());
        if (fleetUIDs != null) {
            // Copied, so later changes to the caller's list do not reach the pending UIDs.
            this.fleetUIDs = new ArrayList<String>(fleetUIDs);
        }
    }

    /**
     * A fleet that is not found keeps its place as a null entry, as a destroyed fleet does.
     */
    @Override
    public void recover(final RecoveryYellowPages pages) {
        if (fleetUIDs != null) {
            final List<Fleet> fleets = new ArrayList<Fleet>();
            for (String uid : fleetUIDs) {
                // A null UID stays a null entry, so positions match the UID list: UIDs [a, null,
                // b] give [fleet a, null, fleet b].
                fleets.add(uid == null ? null : pages.getFleet(uid));
            }
            setValue(new FleetList(fleets));
            // Cleared, so a second recover does not rebuild the list and discard changes made
            // since, such as a rotation.
            fleetUIDs = null;
        }
    }

    @Override
    public void clearVariables() {
        // Cleared to an empty list, not null, just as the no-argument constructor leaves it.
        setValue(new FleetList());
        fleetUIDs = null;
    }

    /**
     * The list is copied too, so rotating one constant's list leaves the other's alone.
     */
    @Override
    public Term copy() {
        final FleetListConstant copy = new FleetListConstant(getValue() == null ? null : getValue().copy());
        if (fleetUIDs != null) {
            // Pending UIDs are copied too, so the copy can be recovered on its own.
            copy.fleetUIDs = new ArrayList<String>(fleetUIDs);
        }
        return copy;
    }
}
