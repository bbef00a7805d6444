/*
 * Each cell is read from the order's getters whenever the table asks for it, so this model keeps
 * no copy of the order's values.
 */
package diaspora.solar.object.fleet.member;

import javax.swing.table.AbstractTableModel;

/**
 * One-row table model of what a shipyard order builds: its name, type, class, designation and
 * volume.
 */
public class MobileHullConstructionDesignView extends AbstractTableModel {

	/**
	 * These indices are the cases of all three column switches, and getColumnCount returns 5 as a
	 * separate literal, so a new column needs both changed.
	 */
	public static final int
		COL_NAME = 0,
		COL_TYPE = 1,
		COL_TYPECLASS = 2,
		COL_DESIGNATION = 3,
		COL_VOLUME = 4;

	private final MobileHullConstruction construction;

	public MobileHullConstructionDesignView(MobileHullConstruction construction) {
		this.construction = construction;
	}

	@Override
	public int getRowCount() {
		return 1;
	}

	@Override
	public int getColumnCount() {
		return 5;
	}

	@Override
	public String getColumnName(int column) {
		switch (column) {
		case COL_NAME: return "Name";
		case COL_TYPE: return "Type";
		case COL_TYPECLASS: return "Class";
		case COL_DESIGNATION: return "Designation";
		case COL_VOLUME: return "Volume";
		// An unknown index gets a placeholder name; column 7, for example, is named "col 7".
		default: return "col " + column;
		}
	}

	@Override
	public Class<?> getColumnClass(int column) {
		switch (column) {
		case COL_DESIGNATION: return Designation.class;
		// getVolume returns a long, which getValueAt boxes to Long to match this class.
		case COL_VOLUME: return Long.class;
		default: return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int column) {
		// The row is ignored because the model has only one row.
		switch (column) {
		case COL_NAME: return construction.getName();
		case COL_TYPE: return construction.getType();
		case COL_TYPECLASS: return construction.getTypeClass();
		case COL_DESIGNATION: return construction.getDesignation();
		case COL_VOLUME: return construction.getVolume();
		default: return null;
		}
	}
}
