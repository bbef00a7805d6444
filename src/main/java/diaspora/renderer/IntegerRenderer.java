/*
 * Draws numeric table cells right-aligned with thousands grouping and no decimals, and shows a
 * configurable placeholder for null cells. The superclass call first applies the table's
 * selection, focus and font styling, and then the text is replaced.
 */
package diaspora.renderer;

import java.awt.Component;
import java.text.DecimalFormat;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class IntegerRenderer extends DefaultTableCellRenderer
{
	private final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("#,##0");
	private final String nullDisplay;

	public IntegerRenderer()
	{
		this("--");
	}

	public IntegerRenderer(String nullDisplay)
	{
		super();
		setHorizontalAlignment(SwingConstants.RIGHT);
		this.nullDisplay = nullDisplay;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
		boolean isSelected, boolean hasFocus, int row, int column)
	{
		Component c = super.getTableCellRendererComponent(table, value,
			isSelected, hasFocus, row, column);

		if (value == null)
		{
			setText(nullDisplay);
		}
		else
		{
			// Any Number works here: with "#,##0", a value of 1234567 shows as 1,234,567, and
			// fractional values are rounded to whole numbers.
			setText(DECIMAL_FORMAT.format((Number)value));
		}
		return c;
	}
}
