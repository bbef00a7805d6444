/*
 * Shows a list of hardpoints as a three-column Swing table of volume, weapon class and
 * emplacement. The list can be filled from a MountingList and turned back into a fresh
 * MountingList. Adds and removes are queued onto the Swing event thread, where the list changes
 * together with the matching table event, so the list only reflects an add or remove once that
 * queued task has run.
 */
package diaspora.hardpoint;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

public class HardpointDesignView extends AbstractTableModel
{
  /**
   * Row order in this list is the table's row order.
   */
  private ArrayList<HardpointModel> hardpoints = new ArrayList<>();

  /**
   * These indices must stay within getColumnCount and match the switch cases below.
   */
  public final static int
    COL_VOLUME = 0,
    COL_WEAPONCLASS = 1,
    COL_EMPLACEMENT = 2;

  public HardpointDesignView() {}

  /**
   * Copies the references from fromList into this model's own list.
   */
  public HardpointDesignView(MountingList fromList)
  {
    for(HardpointModel hm : fromList)
      hardpoints.add(hm);
  }

  /**
   * Returns the live list itself, so changes made through it fire no table events.
   */
  public List<HardpointModel> getHardpoints()
  {
    return hardpoints;
  }

  /**
   * Builds a new MountingList on every call, holding the same HardpointModel references.
   */
  public MountingList getMountingList()
  {
    MountingList hl = new MountingList();
    for(HardpointModel hp : hardpoints)
      hl.add(hp);
    return hl;
  }

  public HardpointModel getHardpoint(int index) {
    return hardpoints.get(index);
  }

  public void addHardpoint(HardpointModel hp)
  {
    final HardpointModel hardpoint = hp;
    // Changing the list and firing the event on the event thread keeps the table from seeing a row
    // count that disagrees with its last event.
    SwingUtilities.invokeLater(new Runnable() {
      @Override
      public void run() {
        int r = hardpoints.size();
        hardpoints.add(hardpoint);
        fireTableRowsInserted(r, r);
      }
    });
  }

  public void removeHardpoint(HardpointModel hp)
  {
    final HardpointModel hardpoint = hp;
    SwingUtilities.invokeLater(new Runnable() {
      @Override
      public void run() {
        // indexOf finds the first equal entry; if none matches, nothing changes and no event is
        // fired.
        int r = hardpoints.indexOf(hardpoint);
        if (r >= 0)
        {
          hardpoints.remove(r);
          fireTableRowsDeleted(r, r);
        }
      }
    });
  }

  @Override
  public int getRowCount()
  {
    return hardpoints.size();
  }

  @Override
  public int getColumnCount()
  {
    return 3;
  }

  @Override
  public String getColumnName(int col)
  {
    switch(col)
    {
      case COL_EMPLACEMENT:
        return "Emplacement";
      case COL_VOLUME:
        return "Volume";
      case COL_WEAPONCLASS:
        return "WC";
      default:
        return "col " + col;
    }
  }

  @Override
  public Class<?> getColumnClass(int col)
  {
    switch(col)
    {
      case COL_WEAPONCLASS:
        return Integer.class;
      case COL_VOLUME:
        return Long.class;
      case COL_EMPLACEMENT:
        return Emplacement.class;
      default:
        return Object.class;
    }
  }

  /**
   * A hardpoint without an emplacement shows an empty emplacement cell and weapon class 0.
   */
  @Override
  public Object getValueAt(int rowIndex, int columnIndex)
  {
    HardpointModel hp = hardpoints.get(rowIndex);
    Emplacement e = hp.getEmplacement();
    switch(columnIndex)
    {
      case COL_VOLUME:
        return hp.getVolume();
      case COL_EMPLACEMENT:
        return e == null ? null : e;
      case COL_WEAPONCLASS:
        return e == null ? 0 : e.getWeaponClass();
    }
    return null;
  }
}
