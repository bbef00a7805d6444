/*
 * Renderer that shows an AllianceIdentifier by its name in the alliance's own colour pair,
 * darkening the background for selected rows. Null cells show "--" in the table's normal or
 * selection colours.
 */
package diaspora.renderer;

import diaspora.alliance.AllianceIdentifier;
import diaspora.color.GeneralColours;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class AllianceIdentifierRenderer extends DefaultTableCellRenderer {

	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus,
				row, column);
		AllianceIdentifier allianceIdentifier = (AllianceIdentifier) value;
		if (allianceIdentifier == null) {
			setText("--");
			if (isSelected) {
				setBackground(table.getSelectionBackground());
				setForeground(table.getSelectionForeground());
			} else {
				setBackground(table.getBackground());
				setForeground(table.getForeground());
			}
		} else {
			setText(allianceIdentifier.getName());
			// The background comes from the primary colour and the text from the secondary one.
			// Only the background is darkened on selection, so the text colour is the same either
			// way.
			GeneralColours allianceColours = allianceIdentifier
					.getAllianceColours();
			if (isSelected) {
				setBackground(allianceColours.getPrimaryColor().darker());
			} else {
				setBackground(allianceColours.getPrimaryColor());
			}
			setForeground(allianceColours.getSecondaryColor());
		}
		return this;
	}

}
