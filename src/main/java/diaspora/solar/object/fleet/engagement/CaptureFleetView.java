/*
 * Swing table model listing fleet members one per row, with thirteen columns for identity, hull,
 * capacities and drive ranges. The model owns its member list; add and remove change it and notify
 * listeners so an attached table refreshes, while getValueAt builds each cell on demand from the
 * member at that row. getColumnClass pairs each column with the type getValueAt returns so the
 * table can choose a renderer for it.
 */
package diaspora.solar.object.fleet.engagement;

import diaspora.renderer.DesignatedString;
import diaspora.renderer.DoubleProperty;
import diaspora.renderer.LongProgress;
import diaspora.solar.object.fleet.member.Designation;
import diaspora.solar.object.fleet.member.FleetMember;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class CaptureFleetView extends AbstractTableModel {

    /**
     * Row order is list order; row indexes are indexes into this list.
     */
    private final ArrayList<FleetMember> members = new ArrayList<>();

    /**
     * getColumnCount returns 13 to match COL_MEMBER through COL_SEW, and the switches below key on
     * these constants rather than on their declared order.
     */
    public final static int COL_MEMBER = 0;
    public final static int COL_TYPE = 1;
    public final static int COL_CLASS = 2;
    public final static int COL_DESIGNATION = 3;
    public final static int COL_HULL_CLASS = 4;
    public final static int COL_VOLUME = 5;
    public final static int COL_CARGO_CAPACITY = 6;
    public final static int COL_ACCOMMODATION = 7;
    public final static int COL_DOCK_CAPACITY = 8;
    public final static int COL_SHIPYARD_CAPACITY = 9;
    public final static int COL_ACCELERATION = 10;
    public final static int COL_JUMP = 11;
    public final static int COL_SEW = 12;

    public CaptureFleetView() {
    }

    /**
     * Copies the given members into this model's own list, so later changes to the caller's list
     * do not show here.
     */
    public CaptureFleetView(List<FleetMember> initialMembers) {
        this.members.addAll(initialMembers);
    }

    /**
     * Returns the live list; changes made through it fire no table event, so listeners are not
     * told to refresh.
     */
    public List<FleetMember> getMembers() {
        return members;
    }

    public FleetMember get(int i) {
        return this.members.get(i);
    }

    /**
     * removeAll drops every element equal to one in the collection, and one data-changed event
     * then covers the whole batch.
     */
    public void remove(Collection<FleetMember> remove) {
        members.removeAll(remove);
        fireTableDataChanged();
    }

    /**
     * Duplicates are not filtered, so adding a member already present gives it a second row.
     */
    public void add(Collection<FleetMember> add) {
        members.addAll(add);
        fireTableDataChanged();
    }

    @Override
    public int getRowCount() {
        return this.members.size();
    }

    @Override
    public int getColumnCount() {
        return 13;
    }

    @Override
    public String getColumnName(int columnIndex) {
        switch (columnIndex) {
            case COL_MEMBER:
                return "Member";
            case COL_TYPE:
                return "Type";
            case COL_CLASS:
                return "Class";
            case COL_DESIGNATION:
                return "Designation";
            case COL_HULL_CLASS:
                return "Hull Class";
            case COL_DOCK_CAPACITY:
                return "Dock (SCU)";
            case COL_SHIPYARD_CAPACITY:
                return "Shipyard (SCU)";
            case COL_JUMP:
                return "Jump (pc)";
            case COL_SEW:
                return "SEW (pc)";
            case COL_VOLUME:
                return "Volume (SCU)";
            case COL_CARGO_CAPACITY:
                return "Cargo (SCU)";
            case COL_ACCOMMODATION:
                return "Accommodation";
            case COL_ACCELERATION:
                return "Acceleration (g)";
        }
        // An index outside the known columns gets a generic name here, Object.class as its class
        // and null as its value.
        return "col " + columnIndex;
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        // The volume column is declared LongProgress and the SEW column plain Double, so these
        // must change together with the matching cases in getValueAt.
        switch (columnIndex) {
            case COL_MEMBER:
                return DesignatedString.class;
            case COL_TYPE:
                return DesignatedString.class;
            case COL_CLASS:
                return DesignatedString.class;
            case COL_DESIGNATION:
                return Designation.class;
            case COL_HULL_CLASS:
                return Long.class;
            case COL_DOCK_CAPACITY:
                return Long.class;
            case COL_SHIPYARD_CAPACITY:
                return Long.class;
            case COL_JUMP:
                return DoubleProperty.class;
            case COL_SEW:
                return Double.class;
            case COL_VOLUME:
                return LongProgress.class;
            case COL_CARGO_CAPACITY:
                return Long.class;
            case COL_ACCOMMODATION:
                return Long.class;
            case COL_ACCELERATION:
                return DoubleProperty.class;
        }
        return Object.class;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // rowIndex must be below getRowCount, or ArrayList.get throws.
        FleetMember fleetMember = members.get(rowIndex);
        fleetMember.getDockedWith();
        switch (columnIndex) {
            case COL_MEMBER:
                return new DesignatedString(fleetMember.getName(), fleetMember.getDesignation());
            case COL_TYPE:
                return new DesignatedString(fleetMember.getType(), fleetMember.getDesignation());
            case COL_CLASS:
                return new DesignatedString(fleetMember.getTypeClass(), fleetMember.getDesignation());
            case COL_DESIGNATION:
                return fleetMember.getDesignation();
            case COL_HULL_CLASS:
                return fleetMember.getHullClass();
            case COL_DOCK_CAPACITY:
                return fleetMember.getDockSummary().getDockCapacity();
            case COL_SHIPYARD_CAPACITY:
                return fleetMember.getShipyardSummary().getShipyardCapacity();
            case COL_VOLUME:
                // Shows remaining against total volume: a member of volume 500 with 120 damage
                // reads 380 of 500.
                return new LongProgress(fleetMember.getVolume() - fleetMember.getDamage(), fleetMember.getVolume());
            case COL_ACCOMMODATION:
                return fleetMember.getInhabitantCapacity();
            case COL_CARGO_CAPACITY:
                return fleetMember.getCargoCapacity();
            case COL_ACCELERATION:
                return fleetMember.getAccelerationInGProperty();
            case COL_JUMP:
                return fleetMember.getJumpDriveRangeProperty();
            case COL_SEW:
                return fleetMember.getSEWRange();
        }
        return null;
    }
}
