/*
 * Renderer that writes a BigDecimal cell with thousands separators and exactly two decimals, so
 * 1234.5 shows as "1,234.50". It keeps the default alignment and does not right-align.
 */
package diaspora.renderer;

import java.awt.Component;
import java.math.BigDecimal;
import java.text.DecimalFormat;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class BigDecimalRenderer extends DefaultTableCellRenderer {
	private final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("#,##0.00");

	public BigDecimalRenderer() {
		super();
	}

	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		Component component = super.getTableCellRendererComponent(table, value,
				isSelected, hasFocus, row, column);
		setText(DECIMAL_FORMAT.format((BigDecimal) value));
		return component;
	}

}
