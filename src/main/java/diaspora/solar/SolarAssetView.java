/*
 * Serves the player-faction fleets of one solar model as a nine-column Swing table model and keeps
 * its rows current by listening to that model. The constructor registers as listener and snapshots
 * the player fleets under the shared BigLock, then installs the snapshot on the Swing event
 * thread. Fleet additions and removals are likewise queued to that thread, so the members list is
 * only changed there. update asks the table to re-read every row, and dispose unregisters the
 * listener.
 */
package diaspora.solar;

import diaspora.BigLock;
import diaspora.faction.Faction;
import diaspora.renderer.DesignatedString;
import diaspora.renderer.LongProgress;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.member.Designation;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

public class SolarAssetView extends AbstractTableModel implements
SolarModelListener {

    private final SolarModel solarModel;

    /**
     * Rows in model order, replaced once by the constructor's snapshot and afterwards edited only
     * inside invokeLater runnables. It is empty until the snapshot is installed, so the table
     * first shows zero rows.
     */
    private ArrayList<Fleet> members = new ArrayList<Fleet>();

    /**
     * Column indexes shared by getColumnName, getColumnClass, getValueAt and the panel's
     * per-column renderers; they must stay 0 to 8 to match getColumnCount.
     */
    public static final int COL_NAME = 0;
    public static final int COL_DESIGNATION = 1;
    public static final int COL_MEMBERS = 2;
    public static final int COL_VOLUME = 3;
    public static final int COL_CARGO = 4;
    public static final int COL_INHABITANTS = 5;
    public static final int COL_SUPPLIES = 6;
    public static final int COL_MAINTENANCE = 7;
    public static final int COL_SPARES = 8;

    public SolarAssetView(SolarModel solarModel) {
        this.solarModel = solarModel;
        final ReentrantLock lock = getLock();

        // Registration and the fleet copy happen under one hold of the shared lock, so no other
        // holder of that lock can change the fleets between them. invokeLater runnables run in
        // submission order, so add and remove events queued after this point apply on top of the
        // snapshot.
        lock.lock();
        try {
            this.solarModel.addSolarModelListener(this);

            final ArrayList<Fleet> m = new ArrayList<Fleet>(
                    solarModel.getPlayerFleets());

            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    members = m;

                    fireTableDataChanged();
                }
            });
        } finally {
            lock.unlock();
        }
    }

    /**
     * index is a model index; callers showing a sorted table must convert view rows first.
     */
    public Fleet getMember(int index) {
        return members.get(index);
    }

    /**
     * Stops further fleet events; runnables already queued still run.
     */
    public void dispose() {
        solarModel.removeSolarModelListener(this);
    }

    @Override
    public int getRowCount() {
        return members.size();
    }

    @Override
    public int getColumnCount() {
        return 9;
    }

    @Override
    public String getColumnName(int column) {
        switch (column) {
        case SolarAssetView.COL_NAME:
            return "Name";
        case SolarAssetView.COL_MEMBERS:
            return "Members";
        case SolarAssetView.COL_DESIGNATION:
            return "Designation";
        case SolarAssetView.COL_VOLUME:
            return "Volume (SCU)";
        case SolarAssetView.COL_CARGO:
            return "Cargo (SCU)";
        case SolarAssetView.COL_INHABITANTS:
            return "Inhabitants";
        case SolarAssetView.COL_SUPPLIES:
            return "Supplies";
        case SolarAssetView.COL_MAINTENANCE:
            return "Maintenance";
        case SolarAssetView.COL_SPARES:
            return "Spares";
        default:
            return "col " + column;
        }
    }

    /**
     * These classes select the renderers the panel registers per class, so each value returned by
     * getValueAt must match its column's class.
     */
    @Override
    public Class<?> getColumnClass(int column) {
        switch (column) {
        case SolarAssetView.COL_NAME:
            return DesignatedString.class;
        case SolarAssetView.COL_MEMBERS:
            return Long.class;
        case SolarAssetView.COL_DESIGNATION:
            return Designation.class;
        case SolarAssetView.COL_VOLUME:
            return Long.class;
        case SolarAssetView.COL_CARGO:
            return LongProgress.class;
        case SolarAssetView.COL_INHABITANTS:
            return LongProgress.class;
        case SolarAssetView.COL_SUPPLIES:
            return LongProgress.class;
        case SolarAssetView.COL_MAINTENANCE:
            return Double.class;
        case SolarAssetView.COL_SPARES:
            return LongProgress.class;
        default:
            return Object.class;
        }
    }

    @Override
    public Object getValueAt(int row, int col) {
        Fleet fleet = members.get(row);
        switch (col) {
        case SolarAssetView.COL_NAME:
            return new DesignatedString(fleet.getName(), fleet.getDesignation());
        case SolarAssetView.COL_MEMBERS:
            return fleet.getNumberOfMembers();
        case SolarAssetView.COL_DESIGNATION:
            return fleet.getDesignation();
        case SolarAssetView.COL_VOLUME:
            return fleet.getVolume();
        case SolarAssetView.COL_CARGO:
            return new LongProgress(fleet.getFreightStore().getLoad(),
                    fleet.getFreightStore().getCapacity());
        case SolarAssetView.COL_INHABITANTS:
            return new LongProgress(fleet.getTotalInhabitants(),
                    fleet.getTotalAccommodation());
        case SolarAssetView.COL_SUPPLIES:
            // Fleets without accommodation get an empty supplies cell; the others show
            // replenishment days against a fixed maximum of 512.
            if (fleet.getTotalAccommodation() == 0) {
                return null;
            } else {
                return new LongProgress(fleet.getReplenishmentsDays(),
                        512L);

            }
        case SolarAssetView.COL_MAINTENANCE:
            return fleet.getMaintenanceSCU();
        case SolarAssetView.COL_SPARES:
            // Same pattern for spares: empty when the fleet has no maintenance, otherwise spares
            // days against 512.
            if (fleet.getTotalMaintenance() == 0) {
                return null;
            } else {
                return new LongProgress(fleet.getSparesDays(),
                        512L);
            }
        default:
            return null;
        }
    }

    @Override
    public void watchStateChanged(SolarModel _solarModel, boolean watch) {
    }

    /**
     * Only fleets with a non-null player faction are added, matching the player-fleet snapshot;
     * the row is appended and announced at its new index.
     */
    @Override
    public void fleetAdded(SolarModel _solarModel, final Fleet fleet) {
        Faction faction = fleet.getFaction();
        if ((faction != null) && faction.isPlayerFaction()) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {

                    int index = members.size();
                    members.add(fleet);
                    fireTableRowsInserted(index, index);
                }
            });
        }
    }

    /**
     * No faction check is needed here: indexOf returns -1 for a fleet that was never listed, so
     * the event is ignored.
     */
    @Override
    public void fleetRemoved(SolarModel _solarModel, final Fleet fleet) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                int index = members.indexOf(fleet);
                if (index >= 0) {
                    members.remove(index);
                    fireTableRowsDeleted(index, index);
                }
            }
        });
    }

    @Override
    public void fleetTrackedStateChanged(SolarModel _solarModel, Fleet _fleet, boolean _tracked) {
    }

    @Override
    public void nameChanged(SolarModel _solarModel, String _name) {
    }

    @Override
    public void sovereigntyClaimAdded(SovereigntyClaim sovereigntyClaim) {
    }

    @Override
    public void sovereigntyClaimRemoved(SovereigntyClaim sovereigntyClaim) {
    }

    /**
     * Values are read live from the fleets, so announcing rows 0 to n-1 as updated makes the table
     * repaint current figures; an empty table fires nothing, since the range would be 0 to -1.
     */
    public void update() {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                int num = getRowCount();
                if (num > 0) {
                    fireTableRowsUpdated(0, num - 1);
                }
            }
        });
    }

    private ReentrantLock getLock() {
        return BigLock.getLock();
    }

}
