/*
 * Supplies a Swing table with one row per capability of a fleet member. The left column is a fixed
 * label and the right column is a string formatted afresh from the member on each call, so the
 * table shows current values whenever it repaints.
 */
package diaspora.solar.object.fleet.member;

import javax.swing.table.AbstractTableModel;

/**
 * Two-column table model of what a fleet member can do: each capability by name, with its current
 * value read from the member when the table asks.
 */
public class CapabilitiesView extends AbstractTableModel {

	public static final int
		COL_NAME = 0,
		COL_VALUE = 1;

	/**
	 * Labels are listed in row order. getValueAt matches rows by index, so a row added or moved
	 * here needs the same change in its switch.
	 */
	private static final String[] ROWS = {
		"Volume",
		"Hull class",
		"Acceleration (g)",
		"Jump drive range",
		"SEW range",
		"Cargo capacity",
		"Inhabitant capacity",
		"Armour strength",
		"Deflector field strength",
		"EPM strength",
		"Threat",
		"Maintenance (SCU)"
	};

	private final FleetMember member;

	public CapabilitiesView(final FleetMember member) {
		this.member = member;
	}

	@Override
	public int getRowCount() {
		return ROWS.length;
	}

	@Override
	public int getColumnCount() {
		return 2;
	}

	@Override
	public String getColumnName(int columnIndex) {
		switch (columnIndex) {
			case COL_NAME:
				return "Capability";
			case COL_VALUE:
				return "Value";
		}
		return "col " + columnIndex;
	}

	@Override
	public Class<?> getColumnClass(int col) {
		// Every value, numbers included, is handed over as a preformatted string.
		return String.class;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		if (columnIndex == COL_NAME) {
			return ROWS[rowIndex];
		}
		switch (rowIndex) {
			// %,d groups digits by locale, so 1234567 shows as 1,234,567 in an English locale.
			case 0: return String.format("%,d", member.getVolume());
			case 1: return Integer.toString(member.getHullClass());
			case 2: return String.format("%.2f", member.getAccelerationInG());
			case 3: return String.format("%.2f", member.getJumpDriveRange());
			case 4: return String.format("%.2f", member.getSEWRange());
			case 5: return String.format("%,d", member.getCargoCapacity());
			case 6: return String.format("%,d", member.getInhabitantCapacity());
			// Shows current then desired strength, so 12.5 and 20 show as 12.5 / 20.0.
			case 7: return String.format("%.1f / %.1f", member.getArmourStrength(), member.getDesiredArmourStrength());
			case 8: return String.format("%.1f / %.1f", member.getDeflectorFieldStrength(), member.getDesiredDeflectorFieldStrength());
			case 9: return String.format("%.1f / %.1f", member.getEPMStrength(), member.getDesiredEPMStrength());
			case 10: return String.format("%,d", member.getThreatValue());
			// %.3g keeps three significant figures: 0.5 shows as 0.500, and 1234.5 as 1.23e+03.
			case 11: return String.format("%.3g", member.getMaintenanceSCU());
		}
		return null;
	}
}
