/*
 * Table model showing one installation's equipment in three columns: type, current against
 * specified modules, and construction progress. The constructor takes a snapshot of the
 * installation's equipment bay. After that, additions and removals reach the table only through
 * addEquipment and removeEquipment, which change the list and fire the matching row events on the
 * Swing event thread. update refreshes every row when module counts change.
 */
package diaspora.installation.equipment;

import diaspora.installation.Installation;
import diaspora.renderer.LongProgress;
import diaspora.renderer.TimedTaskProgress;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

/**
 * Table model for the equipment installed
 * in an installation's equipment bays.
 */
public class EquipmentView extends AbstractTableModel {
	private static final int COL_TYPE = 0;
	private static final int COL_MODULES = 1;
	private static final int COL_CONSTRUCTION = 2;
	private final Installation installation;
	/**
	 * Once construction is done, this list changes only inside invokeLater runnables, so its size
	 * and the row events fired stay in step on the Swing thread that reads it.
	 */
	private final List<Equipment> equipment = new ArrayList<Equipment>();
	
	public EquipmentView(final Installation installation) {
		this.installation = installation;
		this.equipment.addAll(installation.getEquipmentBayModel().getEquipment());
	}
	
	public Equipment getEquipment(int row) {
		return equipment.get(row);
	}
	
	/**
	 * Refreshes all rows on the Swing thread, e.g. after
	 * the "current" (rather than "target") modules have changed.
	 */
	public void update() {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				// Skipped when empty, because firing an update for rows 0 to -1 would describe an
				// invalid range.
				if (equipment.size() > 0)
					EquipmentView.this.fireTableRowsUpdated(0, equipment.size()-1);
			}
		});
	}
	
	public void addEquipment(final Equipment e) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				equipment.add(e);
				// After the add, the new row's index is the size minus one; for example, adding a
				// third item gives size 3 and row 2.
				int row = equipment.size();
				EquipmentView.this.fireTableRowsInserted(row-1,row-1);
			}
		});
	}
	
	public void removeEquipment(final Equipment e) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				// indexOf matches by equals, and a missing item is ignored, so removing the same
				// item twice fires only one delete event.
				int index = equipment.indexOf(e);
				if (index >= 0) {
					equipment.remove(index);
					EquipmentView.this.fireTableRowsDeleted(index,index);
				}
			}
		});
	}
	
	@Override
	public int getRowCount() {
		return equipment.size();
	}

	@Override
	public int getColumnCount() {
		return 3;
	}
	
	@Override
	public String getColumnName(int column) {
		switch (column) {
		case COL_TYPE:				return "Type";
		case COL_MODULES:			return "Modules";
		case COL_CONSTRUCTION:		return "Construction";
		default:
			return "col "+ column;
		}
	}
	
	@Override
	public Class<?> getColumnClass(int column) {
		switch (column) {
		case COL_TYPE:				return EquipmentType.class;
		case COL_MODULES:			return LongProgress.class;
		case COL_CONSTRUCTION:		return TimedTaskProgress.class;
		default:
			return Object.class;
		}
	}
	
	@Override
	public Object getValueAt(int row, int column) {
		Equipment equipment = this.equipment.get(row);
		switch (column) {
		case COL_TYPE:				return equipment.getEquipmentType();
		// A new LongProgress is built on each call, pairing the current module count with the
		// specified one.
		case COL_MODULES:			return new LongProgress(equipment.getModules(),equipment.getSpecifiedModules());
		case COL_CONSTRUCTION:		return equipment.getConstructionProgress();
		default:
			return null;
		}
	}
}
