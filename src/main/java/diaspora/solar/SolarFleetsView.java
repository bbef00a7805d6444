/*
 * Presents a solar model's fleets as a Swing table model, one row per fleet, with thirteen
 * columns. The constructor registers as a listener and copies the model's fleets while holding the
 * shared global lock. fleetAdded and fleetRemoved then patch that row list. Every change to the
 * list runs on the Swing event thread through invokeLater, so the table's calls to getRowCount and
 * getValueAt on that thread see a consistent list. update only asks the table to re-read every
 * row, and callers must call dispose to stop receiving model events.
 */
package diaspora.solar;

import diaspora.BigLock;
import diaspora.faction.Attitude;
import diaspora.faction.Faction;
import diaspora.faction.FactionIdentifier;
import diaspora.renderer.DesignatedString;
import diaspora.renderer.LongProgress;
import diaspora.renderer.RestrictedAccessLongProgress;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.member.Designation;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

public class SolarFleetsView extends AbstractTableModel implements SolarModelListener {

  private final SolarModel solarModel;
  /**
   * Row index equals list index. The constructor's snapshot replaces this list once; after that it
   * is only changed inside runnables run on the event thread.
   */
  private ArrayList<Fleet> members = new ArrayList<Fleet>();

  public SolarFleetsView(SolarModel solarModel) {
    this.solarModel = solarModel;
    ReentrantLock lock = getLock();
    lock.lock();
    try {
      solarModel.addSolarModelListener(this);
      // The copy is taken on the calling thread while the lock is held, so the event thread later
      // installs a fixed snapshot rather than the model's live collection.
      final ArrayList<Fleet> fleets = new ArrayList<Fleet>(solarModel.getFleets());
      // invokeLater runs runnables in the order they were queued, so add and remove runnables
      // queued after this one apply on top of the installed snapshot.
      SwingUtilities.invokeLater(new Runnable() {
        @Override
        public void run() {
          members = fleets;
          fireTableDataChanged();
        }
      });
    } finally {
      lock.unlock();
    }
  }

  /**
   * Takes a model row index; a row outside 0 to size-1 throws IndexOutOfBoundsException.
   */
  public Fleet getMember(int row) {
    return members.get(row);
  }

  public void dispose() {
    solarModel.removeSolarModelListener(this);
  }

  @Override
  public int getRowCount() {
    return members.size();
  }

  /**
   * getColumnCount returns COL_TASK + 1, which is 13, so COL_TASK must stay the highest index; a
   * new column past it also needs that method, getColumnName, getColumnClass and getValueAt
   * updated.
   */
  public static final int COL_ATTITUDE = 0;
  public static final int COL_FACTION = 1;
  public static final int COL_NAME = 2;
  public static final int COL_DESIGNATION = 3;
  public static final int COL_MEMBERS = 4;
  public static final int COL_VOLUME = 5;
  public static final int COL_ACCOMMODATION = 6;
  public static final int COL_SUPPLIES = 7;
  public static final int COL_MAINTENANCE = 8;
  public static final int COL_SPARES = 9;
  public static final int COL_POSITION_RADIUS = 10;
  public static final int COL_POSITION_ANGLE = 11;
  public static final int COL_TASK = 12;

  @Override
  public int getColumnCount() {
    return COL_TASK + 1;
  }

  @Override
  public String getColumnName(int col) {
    switch (col) {
    case COL_ATTITUDE:
      return "Attitude";
    case COL_FACTION:
      return "Faction";
    case COL_NAME:
      return "Name";
    case COL_DESIGNATION:
      return "Designation";
    case COL_MEMBERS:
      return "Members";
    case COL_VOLUME:
      return "Volume (SCU)";
    case COL_ACCOMMODATION:
      return "Accommodation";
    case COL_SUPPLIES:
      return "Supplies";
    case COL_MAINTENANCE:
      return "Maintenance";
    case COL_SPARES:
      return "Spares";
    case COL_POSITION_RADIUS:
      return "Position r (Gm)";
    case COL_POSITION_ANGLE:
      return "Position θ";
    case COL_TASK:
      return "Task";
    default:
      return "col " + col;
    }
  }

  /**
   * The table picks a cell renderer from the class returned here, so each case must match the type
   * getValueAt returns for that column.
   */
  @Override
  public Class<?> getColumnClass(int col) {
    switch (col) {
    case COL_ATTITUDE:
      return Attitude.class;
    case COL_FACTION:
      return FactionIdentifier.class;
    case COL_NAME:
      return DesignatedString.class;
    case COL_DESIGNATION:
      return Designation.class;
    case COL_MEMBERS:
    case COL_VOLUME:
      return Long.class;
    case COL_ACCOMMODATION:
      return RestrictedAccessLongProgress.class;
    case COL_SUPPLIES:
    case COL_SPARES:
      return LongProgress.class;
    case COL_MAINTENANCE:
      return Double.class;
    case COL_POSITION_RADIUS:
    case COL_POSITION_ANGLE:
      return Double.class;
    case COL_TASK:
      return String.class;
    default:
      return Object.class;
    }
  }

  /**
   * A fleet whose faction is null is treated like a foreign fleet. It shows no attitude, and its
   * supplies, maintenance, spares and task are null. Its accommodation shows capacity without
   * occupancy.
   */
  @Override
  public Object getValueAt(int row, int col) {
    Fleet x = members.get(row);
    Faction y = x.getFaction();
    switch (col) {
    case COL_ATTITUDE:
      // Attitude is shown only toward other factions. For the player's own fleets the cell is
      // null.
      return y != null && !y.isPlayerFaction() ? y.getPlayerAttitude() : null;
    case COL_FACTION:
      return y != null ? y.getFactionIdentifier() : null;
    case COL_NAME:
      return new DesignatedString(x.getName(), x.getDesignation());
    case COL_DESIGNATION:
      return x.getDesignation();
    case COL_MEMBERS:
      return x.getNumberOfMembers();
    case COL_VOLUME:
      return x.getVolume();
    case COL_ACCOMMODATION:
      // Passing null as the first argument keeps foreign fleets' inhabitant counts out of the cell
      // while still showing their total accommodation.
      return y != null && y.isPlayerFaction() ?
             new RestrictedAccessLongProgress(x.getTotalInhabitants(), x.getTotalAccommodation()) :
             new RestrictedAccessLongProgress(null, x.getTotalAccommodation());
    case COL_SUPPLIES:
      // A player fleet with zero accommodation gets no supplies bar. Otherwise the replenishment
      // days are shown against a fixed maximum of 512.
      return y != null && y.isPlayerFaction() ?
             (x.getTotalAccommodation()==0) ? null : new LongProgress(x.getReplenishmentsDays(), 512) :
             null;
    case COL_MAINTENANCE:
      return y != null && y.isPlayerFaction() ? x.getMaintenanceSCU() : null;
    case COL_SPARES:
      // Same pattern as supplies: no bar when total maintenance is zero, otherwise spares days
      // against 512.
      return y != null && y.isPlayerFaction() ?
             (x.getTotalMaintenance()==0) ? null : new LongProgress(x.getSparesDays(), 512) :
             null;
    case COL_POSITION_RADIUS:
      // The radius is divided by 100 for the value shown under the Gm header; a radius of 250
      // shows as 2.5.
      return x.getPosition().getRadius() / 100d;
    case COL_POSITION_ANGLE:
      return x.getPosition().getAngle();
    case COL_TASK:
      return y != null && y.isPlayerFaction() ? x.getTaskDescription() : null;
    default:
      return null;
    }
  }

  @Override
  public void watchStateChanged(SolarModel model, boolean watchState) {}

  /**
   * The row index is the size before appending, so a list of 3 fleets gains row 3 and fires an
   * insert for 3..3.
   */
  @Override
  public void fleetAdded(SolarModel model, final Fleet fleet) {
    SwingUtilities.invokeLater(new Runnable() {
      @Override
      public void run() {
        int row = members.size();
        members.add(fleet);
        fireTableRowsInserted(row, row);
      }
    });
  }

  /**
   * The row is found with indexOf, which uses equals. A fleet that is not in the list is ignored
   * and fires no event.
   */
  @Override
  public void fleetRemoved(SolarModel model, final Fleet fleet) {
    SwingUtilities.invokeLater(new Runnable() {
      @Override
      public void run() {
        int row = members.indexOf(fleet);
        if (row >= 0) {
          members.remove(row);
          fireTableRowsDeleted(row, row);
        }
      }
    });
  }

  @Override
  public void fleetTrackedStateChanged(SolarModel model, Fleet fleet, boolean tracked) {}

  @Override
  public void nameChanged(SolarModel model, String name) {}

  @Override
  public void sovereigntyClaimAdded(SovereigntyClaim claim) {}

  @Override
  public void sovereigntyClaimRemoved(SovereigntyClaim claim) {}

  /**
   * Fires an update over all rows so visible cells re-read changing values such as position. An
   * empty table fires nothing, since the range 0..-1 would be empty.
   */
  public void update() {
    SwingUtilities.invokeLater(new Runnable() {
      @Override
      public void run() {
        int rows = getRowCount();
        if (rows > 0) {
          fireTableRowsUpdated(0, rows - 1);
        }
      }
    });
  }

  private ReentrantLock getLock() {
    return BigLock.getLock();
  }
}
