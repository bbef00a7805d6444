/*
 * Table model listing every alliance as seen by one faction: its identifier, the alliance's
 * attitude and members' average opinion toward that faction, and its member count. It registers
 * with the alliance manager on creation and must be disposed to unregister. Manager events may
 * arrive on any thread, so each is replayed on the Swing event thread and the row list is changed
 * only there. Cells are computed live from the alliance, and update repaints all of them.
 */
package diaspora.alliance;

import diaspora.faction.Attitude;
import diaspora.faction.Faction;
import diaspora.faction.diplomacy.OpinionValue;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

public class AlliancesView extends AbstractTableModel implements AllianceManagerListener {

  private final AllianceManager allianceManager;
  private final Faction faction;
  /**
   * Replaced wholesale by an image and edited in place by add and remove events.
   */
  private ArrayList<Alliance> alliances = new ArrayList<Alliance>();
  public static final int COL_ALLIANCE = 0;
  public static final int COL_ATTITUDE = 1;
  public static final int COL_OPINION = 2;
  public static final int COL_MEMBERS = 3;

  public AlliancesView(Faction faction, AllianceManager allianceManager) {
    this.faction = faction;
    this.allianceManager = allianceManager;
    allianceManager.addAllianceManagerListener(this);
  }

  public Alliance getAlliance(int row) {
    return alliances.get(row);
  }

  public void dispose() {
    allianceManager.removeAllianceManagerListener(this);
  }

  @Override
  public int getRowCount() {
    return alliances.size();
  }

  @Override
  public int getColumnCount() {
    // Matches the four COL_ constants.
    return 4;
  }

  @Override
  public String getColumnName(int column) {
    switch (column) {
      case COL_ALLIANCE:
        return "Alliance";
      case COL_ATTITUDE:
        return "Our Attitude";
      case COL_OPINION:
        return "Their Opinion";
      case COL_MEMBERS:
        return "Members";
    }
    return "col " + column;
  }

  @Override
  public Class<?> getColumnClass(int column) {
    switch (column) {
      case COL_ALLIANCE:
        return AllianceIdentifier.class;
      case COL_ATTITUDE:
        return Attitude.class;
      case COL_OPINION:
        return OpinionValue.class;
      case COL_MEMBERS:
        return Integer.class;
    }
    return Object.class;
  }

  @Override
  public Object getValueAt(int rowIndex, int columnIndex) {
    Alliance alliance = alliances.get(rowIndex);
    switch (columnIndex) {
      case COL_ALLIANCE:
        return alliance.getAllianceIdentifier();
      case COL_ATTITUDE:
        // These calls take the big lock inside Alliance, so painting locks once per cell.
        return alliance.getAttitude(faction);
      case COL_OPINION:
        return alliance.getOpinionValue(faction);
      case COL_MEMBERS:
        return alliance.getMemberCount();
    }
    return null;
  }

  @Override
  public void allianceImage(AllianceManager allianceManager, final Collection<Alliance> alliances) {
    SwingUtilities.invokeLater(new Runnable() {

      @Override
      public void run() {
        // Copies the collection, so later changes to the manager's own collection do not shift
        // rows behind the table's back.
        AlliancesView.this.alliances = new ArrayList<Alliance>(alliances);
        fireTableDataChanged();
      }
    });
  }

  @Override
  public void allianceAdded(AllianceManager allianceManager, final Alliance alliance) {
    SwingUtilities.invokeLater(new Runnable() {

      @Override
      public void run() {
        // New alliances are appended as the last row.
        int index = alliances.size();
        alliances.add(alliance);
        fireTableRowsInserted(index, index);
      }
    });
  }

  @Override
  public void allianceRemoved(AllianceManager allianceManager, final Alliance alliance) {
    SwingUtilities.invokeLater(new Runnable() {

      @Override
      public void run() {
        // indexOf matches by equals, which compares uids.
        int index = alliances.indexOf(alliance);
        alliances.remove(index);
        fireTableRowsDeleted(index, index);
      }
    });
  }

  /**
   * Attitudes, opinions and member counts change without any manager event, so callers refresh
   * every row; nothing is fired when the table is empty.
   */
  public void update() {
    int n = getRowCount();
    if (n > 0) {
      fireTableRowsUpdated(0, n - 1);
    }
  }
}
