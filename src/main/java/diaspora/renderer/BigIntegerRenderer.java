/*
 * Right-aligned renderer that prints a BigInteger with thousands separators and no decimals, or
 * "--" for null. The default renderer setup runs first, so selection colours still apply.
 */
package diaspora.renderer;

import java.awt.Component;
import java.math.BigInteger;
import java.text.DecimalFormat;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class BigIntegerRenderer extends DefaultTableCellRenderer {
	private final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("#,##0");

	public BigIntegerRenderer() {
		super();
		setHorizontalAlignment(SwingConstants.RIGHT);
	}

	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		Component component = super.getTableCellRendererComponent(table, value,
				isSelected, hasFocus, row, column);
		if (value == null) {
			setText("--");
		} else {
			// DecimalFormat formats a BigInteger at full size, so a 20-digit value prints with all
			// its digits grouped and no overflow.
			setText(DECIMAL_FORMAT.format((BigInteger) value));
		}
		return component;
	}

}
