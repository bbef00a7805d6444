package diaspora.agent.term.constant;

import diaspora.agent.Agent;
import diaspora.agent.term.FleetTerm;
import diaspora.agent.term.Term;
import diaspora.game.RecoveryYellowPages;
import diaspora.solar.object.fleet.Fleet;

/**
 * Constant fleet. A loaded constant knows only the fleet's UID until recover finds the fleet.
 */
public class FleetConstant extends ConstantTerm<Fleet> implements FleetTerm {

    private String fleetUID;

    public FleetConstant() {
        // The cast picks the UID constructor; a bare null would be ambiguous between String and
        // Fleet.
        this((String) null);
    }

    public FleetConstant(final String fleetUID) {
        super(null);
        this.fleetUID = fleetUID;
    }

    public FleetConstant(final Fleet fleet) {
        super(fleet);
        this.fleetUID = fleet == null ? null : fleet.getUID();
    }

    public static FleetConstant getFleetConstant(final Fleet fleet) {
        return new FleetConstant(fleet);
    }

    public String getFleetUID() {
        return fleetUID;
    }

    /**
     * A destroyed fleet yields null, as in FleetList.get.
     */
    @Override
    public Fleet evaluate(final Agent agent) {
        final Fleet fleet = getValue();
        // The constant keeps the destroyed fleet, so toString still shows its name while evaluate
        // hides it.
        if (fleet != null && fleet.isDestroyed()) {
            return null;
        }
        return fleet;
    }

    @Override
    public void recover(final RecoveryYellowPages pages) {
        // Without a UID there is nothing to look up, and the current value is kept.
        if (fleetUID != null) {
            setValue(pages.getFleet(fleetUID));
        }
    }

    @Override
    public void clearVariables() {
        setValue(null);
        fleetUID = null;
    }

    @Override
    public Term copy() {
        final FleetConstant copy = new FleetConstant(getValue());
        // The UID is copied separately, because an unrecovered constant has a null fleet and the
        // Fleet constructor would drop its UID.
        copy.fleetUID = fleetUID;
        return copy;
    }

    /**
     * Shows the fleet's name, or its UID while the fleet is not yet found.
     */
    @Override
    public String toString() {
        final Fleet fleet = getValue();
        if (fleet != null) {
            return fleet.getName();
        }
        return fleetUID == null ? "?" : fleetUID;
    }
}
