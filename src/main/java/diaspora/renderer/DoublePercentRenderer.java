/*
 * Right-aligned renderer for numbers that are already expressed as percentages. It rounds to a
 * whole number with thousands separators and appends a literal percent sign.
 */
package diaspora.renderer;

import java.awt.Component;
import java.text.DecimalFormat;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class DoublePercentRenderer extends DefaultTableCellRenderer {
	/**
	 * The quoted '%' is a literal, so the value is not multiplied by 100, and 12.6 prints as
	 * "13%".
	 */
	private final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("#,##0'%'");

	public DoublePercentRenderer() {
		super();
		setHorizontalAlignment(SwingConstants.RIGHT);
	}

	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		Component component = super.getTableCellRendererComponent(table, value,
				isSelected, hasFocus, row, column);
		Number percent = (Number) value;
		setText(DECIMAL_FORMAT.format((Number) value));
		return component;
	}

}
