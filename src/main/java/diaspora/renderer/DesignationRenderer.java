/*
 * Shows a Designation by its text in its own primary and secondary colours, with "--" and None's
 * colours standing in for an empty cell. Selected rows get a darker background.
 */
package diaspora.renderer;

import diaspora.solar.object.fleet.member.Designation;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class DesignationRenderer extends DefaultTableCellRenderer {

	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		Component component = super.getTableCellRendererComponent(table, value,
				isSelected, hasFocus, row, column);
		Designation designation = (Designation) value;
		if (value == null) {
			setText("--");
			designation = Designation.None;
		} else {
			setText(designation.toString());
		}
		// Only the background darkens on selection, and the text keeps the designation's secondary
		// colour.
		setBackground(designation.getPrimaryColor());
		setForeground(designation.getSecondaryColor());
		if (isSelected)
			setBackground(getBackground().darker());
		return component;
	}

}
