/*
 * Single-row, read-only table model of a member's hardpoint usage. Columns 0 and 2 give used
 * volume and count against their specified limits as LongProgress values, and columns 1 and 3 give
 * the remaining headroom. Values are read from the member on each getValueAt, so nothing is
 * cached.
 */
package diaspora.solar.object.fleet.member;

import diaspora.renderer.LongProgress;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

public class FleetMemberHardpointCapacityTableModel extends AbstractTableModel {

	private final FleetMember member;

	public FleetMemberHardpointCapacityTableModel(FleetMember member) {
		this.member = member;
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		switch (columnIndex) {
		case 0:
			return LongProgress.class;
		case 1:
			return Long.class;
		case 2:
			return LongProgress.class;
		case 3:
			return Long.class;
		default:
			return Object.class;
		}
	}

	@Override
	public int getColumnCount() {
		return 4;
	}

	@Override
	public String getColumnName(int columnIndex) {
		switch (columnIndex) {
		case 0:
			return "Total Capacity";
		case 1:
			return "Free Capacity";
		case 2:
			return "Count";
		case 3:
			return "Free Count";
		default:
			return "Column " + columnIndex;
		}
	}

	@Override
	public int getRowCount() {
		return 1;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		switch (columnIndex) {
		case 0: {
			return new LongProgress(member.getHardpoints().getSpecifiedVolume(), member.getSpecifiedHardpointVolumeLimit());
		}
		case 1: {
			// Clamped at zero, so a limit of 100 with 120 used shows 0 rather than -20.
			return Math.max(0, member.getSpecifiedHardpointVolumeLimit() - member.getHardpoints().getSpecifiedVolume());
		}
		case 2: {
			return new LongProgress(member.getHardpoints().getSpecifiedCount(), member.getSpecifiedHardpointCountLimit());
		}
		case 3: {
			return Math.max(0, member.getSpecifiedHardpointCountLimit() - member.getHardpoints().getSpecifiedCount());
		}
		default:
			return null;
		}
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return false;
	}

	/**
	 * Queues the row-0 change event on the Swing event thread, so callers on any thread can
	 * trigger a refresh.
	 */
	public void update() {
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				fireTableRowsUpdated(0, 0);
			}
		});
	}

}
