/*
 * Right-aligned renderer for Integer counts that formats with thousands separators. Any non-zero
 * value is painted white on red, zero keeps the table's usual colours, and null shows "--".
 */
package diaspora.renderer;

import java.awt.Color;
import java.awt.Component;
import java.text.DecimalFormat;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class AlertNonZeroIntegerRenderer extends DefaultTableCellRenderer {
	/**
	 * The pattern "#,##0" groups digits by thousands and has no decimals, so 12345 shows as
	 * "12,345" and 0 shows as "0".
	 */
	private final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("#,##0");
	private final Color HIGHLIGHT_BACKGROUND = new Color(0xCC, 0, 0);
	private final Color HIGHLIGHT_FOREGROUND = Color.WHITE;

	public AlertNonZeroIntegerRenderer() {
		super();
		setHorizontalAlignment(SwingConstants.RIGHT);
	}

	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus,
				row, column);

		Integer integer = (Integer) value;
		// A null value keeps whatever colours the superclass call set.
		if (integer == null) {
			setText("--");
		} else {
			setText(DECIMAL_FORMAT.format(integer));
			if (integer == 0) {
				if (isSelected) {
					setBackground(table.getSelectionBackground());
					setForeground(table.getSelectionForeground());
				} else {
					setBackground(table.getBackground());
					setForeground(table.getForeground());
				}
			} else {
				// Negative values also count as non-zero and are highlighted, and selection
				// darkens the red instead of using the selection colour.
				if (isSelected)
					setBackground(HIGHLIGHT_BACKGROUND.darker());
				else
					setBackground(HIGHLIGHT_BACKGROUND);
				setForeground(HIGHLIGHT_FOREGROUND);
			}
		}
		return this;
	}

}
