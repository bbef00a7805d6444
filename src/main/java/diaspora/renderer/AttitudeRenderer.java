/*
 * Renders an Attitude as its text in the attitude's primary and secondary colours, darkening the
 * background when selected. A null value shows "--" in the table's own or selection colours.
 */
package diaspora.renderer;

import diaspora.faction.Attitude;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class AttitudeRenderer extends DefaultTableCellRenderer {

	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		Component component = super.getTableCellRendererComponent(table, value,
				isSelected, hasFocus, row, column);
		Attitude attitude = (Attitude) value;
			// The null test is on value, and attitude is dereferenced only in the else branch,
			// where the cast result is non-null.
			if (value == null) {
				setText("--");
			if (isSelected) {
				setBackground(table.getSelectionBackground());
				setForeground(table.getSelectionForeground());
			} else {
				setBackground(table.getBackground());
				setForeground(table.getForeground());
			}
		} else {
			setText(attitude.toString());
			if (isSelected) {
				setBackground(attitude.getPrimaryColor().darker());
			} else {
				setBackground(attitude.getPrimaryColor());
			}
				setForeground(attitude.getSecondaryColor());
		}
		return component;
	}

}
