/*
 * Renderer that shows an Alliance by its name, or "--" for an empty cell, and keeps the colours
 * the default renderer chose, including selection colours.
 */
package diaspora.renderer;

import diaspora.alliance.Alliance;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class AllianceRenderer extends DefaultTableCellRenderer {

	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus,
				row, column);
		Alliance alliance = (Alliance) value;
		if (alliance == null) {
			setText("--");
		} else {
			setText(alliance.getName());
		}
		return this;
	}

}
