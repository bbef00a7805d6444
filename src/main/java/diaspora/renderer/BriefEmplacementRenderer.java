/*
 * Renders an Emplacement cell as its brief description in its type's colours, with a tooltip that
 * lists the required materials as an HTML table. An empty cell shows "--" in light grey with no
 * tooltip.
 */
package diaspora.renderer;

import diaspora.freight.ManifestUtil;
import diaspora.hardpoint.Emplacement;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class BriefEmplacementRenderer extends DefaultTableCellRenderer {

	private static final Color BG_EMPTY = new Color(0xC8, 0xC8, 0xC8);

	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		Component component = super.getTableCellRendererComponent(table, value,
				isSelected, hasFocus, row, column);
		if (value == null) {
			setText("--");
			// The tooltip is cleared because the same renderer component is reused for every cell,
			// and a previous cell's tooltip would otherwise remain.
			setToolTipText(null);
			setBackground(BG_EMPTY);
			setForeground(Color.BLACK);
		} else {
			Emplacement emplacement = (Emplacement) value;
			setText(emplacement.getBriefDescription());
			setBackground(emplacement.getType().getPrimaryColor());
			setForeground(emplacement.getType().getSecondaryColor());
			setToolTipText("<html>Requirements:<br>"
					+ ManifestUtil.manifestItemToHTMLTable(emplacement
							.getMaterials()) + "</html>");
		}
		if (isSelected)
			setBackground(getBackground().darker());
		return component;
	}

}
