/*
 * Renders a DesignatedString as its text in its designation's colours, darkening the background
 * when selected. An empty cell shows "--" in the colours of Designation.None.
 */
package diaspora.renderer;

import diaspora.solar.object.fleet.member.Designation;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class DesignatedStringRenderer extends DefaultTableCellRenderer {

	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		Component component = super.getTableCellRendererComponent(table, value,
				isSelected, hasFocus, row, column);
		Designation designation;
		// Falling back to Designation.None gives the shared colour code below a designation to use
		// for empty cells.
		if (value == null) {
			setText("--");
			designation = Designation.None;
		} else {
			DesignatedString designatedString = (DesignatedString) value;
			setText(designatedString.getValue());
			designation = designatedString.getDesignation();
		}
		setBackground(designation.getPrimaryColor());
		setForeground(designation.getSecondaryColor());
		if (isSelected)
			setBackground(getBackground().darker());
		return component;
	}

}
