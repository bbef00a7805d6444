/*
 * Renders a Construction by its description, with an HTML tooltip titled "Requirements:" that is
 * built from its construction manifest. Null cells show "--" and carry no tooltip.
 */
package diaspora.renderer;

import diaspora.freight.ManifestUtil;
import diaspora.installation.Construction;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class ConstructionRenderer extends DefaultTableCellRenderer {

	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		Component component = super.getTableCellRendererComponent(table, value,
				isSelected, hasFocus, row, column);
		if (value == null) {
			setText("--");
			setToolTipText(null);
		} else {
			Construction construction = (Construction) value;
			setText(construction.getDescription());
			// Wrapping the text in <html> makes Swing treat the tooltip as HTML, so the table from
			// ManifestUtil and the <br> display as markup.
			setToolTipText("<html>Requirements:<br>"
					+ ManifestUtil.manifestToHTMLTable(construction
							.getConstructionManifest()) + "</html>");
		}
		return component;
	}

}
