/*
 * Table model that shows a PlayerRouteConstraint's two flags as rows, with a label column and an
 * editable Boolean column. Edits go straight to the constraint's setters and reads come from its
 * getters, so the table keeps no copy of the values.
 */
package diaspora.solar;

import javax.swing.table.AbstractTableModel;

public class PlayerRouteConstraintFlagsView extends AbstractTableModel {
	public static final int COL_FLAG = 0;
	public static final int COL_SET = 1;
	
	/**
	 * Fixed row order, friendly-only first; getRowCount's value of 2 must match these constants.
	 */
	private static final int ROW_FRIENDLY_ONLY = 0;
	private static final int ROW_AVOID_HOSTILE = 1;
	
	private final PlayerRouteConstraint constraint;
	
	public PlayerRouteConstraintFlagsView(PlayerRouteConstraint constraint) {
		this.constraint = constraint;
	}
	
	@Override
	public int getRowCount() {
		return 2;
	}

	@Override
	public int getColumnCount() {
		return 2;
	}
	
	@Override
	public String getColumnName(int column) {
		switch (column) {
			case COL_FLAG: return "Flag";
			case COL_SET: return "Value";
			default: return "col " + column;
		}
	}
	
	@Override
	public Class<?> getColumnClass(int column) {
		switch (column) {
			case COL_FLAG: return String.class;
			// Declaring Boolean lets JTable render and edit the value column as a checkbox.
			case COL_SET: return Boolean.class;
			default: return Object.class;
		}
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return column == COL_SET;
	}

	@Override
	public void setValueAt(Object value, int row, int column) {
		// Only the value column is applied; rows other than the two constants are ignored.
		if (column == COL_SET) {
			boolean set = (Boolean) value;
			
			switch (row) {
				case ROW_FRIENDLY_ONLY: constraint.setFriendlyOnly(set); break;
				case ROW_AVOID_HOSTILE: constraint.setAvoidHostile(set); break;
			}
		}
	}

	@Override
	public Object getValueAt(int row, int column) {
		switch (column) {
			case COL_FLAG:
				switch (row) {
					case ROW_FRIENDLY_ONLY: return "Friendly territory only";
					case ROW_AVOID_HOSTILE: return "Avoid hostile territory";
					default: return null;
				}
				
			case COL_SET:
				switch (row) {
					case ROW_FRIENDLY_ONLY: return constraint.isFriendlyOnly();
					case ROW_AVOID_HOSTILE: return constraint.isAvoidHostile();
					default: return null;
				}
				
			default: return null;
		}
	}
}
