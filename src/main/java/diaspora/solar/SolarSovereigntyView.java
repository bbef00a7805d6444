/*
 * Lists one solar model's sovereignty claims as a two-column table of time and faction. The
 * constructor and every claim added or removed call updateClaims. updateClaims rebuilds the whole
 * row list from the model on the Swing event thread rather than patching single rows. update only
 * asks the table to re-read existing rows, and dispose unregisters from the model.
 */
package diaspora.solar;

import diaspora.BigLock;
import diaspora.DiasporaContext;
import diaspora.faction.Faction;
import diaspora.solar.object.fleet.Fleet;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

public class SolarSovereigntyView extends AbstractTableModel implements SolarModelListener {

  private final DiasporaContext context;
  private final SolarModel solarModel;
  /**
   * Only changed inside updateClaims' event-thread runnable. The row order follows the iteration
   * order of the model's claim map, and any sorting is left to the table's sorter.
   */
  private ArrayList<SovereigntyDatum> data = new ArrayList<SovereigntyDatum>();

  public SolarSovereigntyView(DiasporaContext context, SolarModel solarModel) {
    this.context = context;
    this.solarModel = solarModel;
    solarModel.addSolarModelListener(this);
    updateClaims();
  }

  /**
   * Returns null for a row index outside the list instead of throwing, so a selection index left
   * over from before a rebuild yields null.
   */
  public Faction getFaction(int row) {
    try {
      return data.get(row).faction;
    } catch (IndexOutOfBoundsException ch) {
      return null;
    }
  }

  public void dispose() {
    solarModel.removeSolarModelListener(this);
  }

  @Override
  public int getRowCount() {
    return data.size();
  }

  /**
   * getColumnCount returns COL_FACTION + 1, which is 2, so COL_FACTION must stay the highest
   * index.
   */
  public static final int COL_TIME = 0;
  public static final int COL_FACTION = 1;

  @Override
  public int getColumnCount() {
    return COL_FACTION + 1;
  }

  @Override
  public String getColumnName(int col) {
    switch (col) {
    case COL_TIME:
      return "Time";
    case COL_FACTION:
      return "Faction";
    default:
      return "col " + col;
    }
  }

  @Override
  public Class<?> getColumnClass(int col) {
    switch (col) {
    case COL_TIME:
      return Long.class;
    case COL_FACTION:
      return Faction.class;
    default:
      return Object.class;
    }
  }

  /**
   * Unlike getFaction, an out-of-range row throws here.
   */
  @Override
  public Object getValueAt(int row, int col) {
    SovereigntyDatum x = data.get(row);
    switch (col) {
    case COL_TIME:
      return x.time;
    case COL_FACTION:
      return x.faction;
    default:
      return null;
    }
  }

  @Override
  public void watchStateChanged(SolarModel model, boolean watchState) {}

  @Override
  public void fleetAdded(SolarModel model, Fleet vessel) {
  }

  @Override
  public void fleetRemoved(SolarModel model, Fleet vessel) {
  }

  @Override
  public void fleetTrackedStateChanged(SolarModel model, Fleet fleet, boolean tracked) {}

  @Override
  public void nameChanged(SolarModel model, String name) {
  }

  @Override
  public void sovereigntyClaimAdded(SovereigntyClaim claim) {
    updateClaims();
  }

  @Override
  public void sovereigntyClaimRemoved(SovereigntyClaim claim) {
    updateClaims();
  }

  /**
   * Fires an update over every row so the cells are redrawn; an empty table fires nothing.
   */
  public void update() {
    SwingUtilities.invokeLater(new Runnable() {
      @Override
      public void run() {
        final int rows = getRowCount();
        if (rows > 0) {
          fireTableRowsUpdated(0, rows - 1);
        }
      }
    });
  }

  private ReentrantLock getLock() {
    return BigLock.getLock();
  }

  /**
   * The claims are read inside the runnable, so rows reflect the model when the runnable runs
   * rather than when the event fired; the claim passed to the listener methods is not used.
   */
  private void updateClaims() {
    SwingUtilities.invokeLater(new Runnable() {
      @Override
      public void run() {
        data.clear();
        for (SovereigntyClaim claim : solarModel.getSovereigntyClaims().values()) {
          data.add(new SovereigntyDatum(claim.getFaction(), claim.getTimeInMillans()));
        }
        fireTableDataChanged();
      }
    });
  }

  /**
   * Immutable pair of faction and time copied from one claim when the rows are rebuilt.
   */
  private static final class SovereigntyDatum {

    private final Faction faction;
    private final long time;

    public SovereigntyDatum(Faction faction, long time) {
      super();
      this.faction = faction;
      this.time = time;
    }
  }
}
