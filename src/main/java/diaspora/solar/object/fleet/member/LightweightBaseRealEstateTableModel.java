/*
 * Read-only table model with one row and one column. The single cell is a LongProgress built fresh
 * on every read from the member's current and desired module counts. Because values are computed
 * on demand, firing an update event is enough to show new numbers.
 */
package diaspora.solar.object.fleet.member;

import diaspora.renderer.LongProgress;

import javax.swing.table.AbstractTableModel;

public class LightweightBaseRealEstateTableModel extends AbstractTableModel {
	private final LightweightBaseFleetMember member;

	public LightweightBaseRealEstateTableModel(final LightweightBaseFleetMember member) {
		this.member = member;
	}

	public Class<?> getColumnClass( int columnIndex ) {
		switch ( columnIndex ) {
		case 0:
			return LongProgress.class;
		default:
			return Object.class;
		}
	}

	public int getColumnCount() {
		return 1;
	}

	public String getColumnName( int column ) {
		switch ( column ) {
		case 0:
			return "Modules";
		default:
			// Fallback names are never reached while getColumnCount returns 1.
			return "Column " + column;
		}
	}

	public int getRowCount() {
		return 1;
	}

	public Object getValueAt( final int rowIndex, final int columnIndex ) {
		switch ( columnIndex ) {
		case 0:
			// A new object is built on each call, so the renderer always gets the counts as they
			// are at paint time.
			return new LongProgress( member.getModules(), member.getDesiredModules() );
		default:
			return null;
		}
	}

	public boolean isCellEditable( int rowIndex, int columnIndex ) {
		return false;
	}
}
