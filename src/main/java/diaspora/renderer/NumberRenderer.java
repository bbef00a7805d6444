/*
 * Renders numeric cells right-aligned with thousands grouping and up to two decimals.
 */
package diaspora.renderer;

import java.awt.Component;
import java.text.DecimalFormat;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class NumberRenderer extends DefaultTableCellRenderer
{
	private final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("#,##0.##");

	public NumberRenderer()
	{
		super();
		setHorizontalAlignment(SwingConstants.RIGHT);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column)
	{
		Component c = super.getTableCellRendererComponent(table, value,
				isSelected, hasFocus, row, column);

		// The "#,##0.##" pattern drops trailing zeros: 1234.5 shows as 1,234.5, 3.0 as 3, and
		// 2.678 as 2.68.
		setText(DECIMAL_FORMAT.format((Number)value));
		return c;
	} 
}
