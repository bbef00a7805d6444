/*
 * Shows a LongProperty cell as its current amount, right-aligned with grouped thousands, and
 * highlights the cell when current is below desired. Only the background is changed here;
 * foreground, font and border come from the superclass call.
 */
package diaspora.renderer;

import java.awt.Color;
import java.awt.Component;
import java.text.DecimalFormat;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class LongPropertyRenderer extends DefaultTableCellRenderer
{
	private final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("#,##0");
	private Color BG_UNDER_CAPACITY = Color.ORANGE;

	public LongPropertyRenderer()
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

		LongProperty longProperty = (LongProperty)value;

		setText(DECIMAL_FORMAT.format(longProperty.getCurrent()));

		// Example: current 40 with desired 50 turns the cell orange, darker when selected. At 50
		// of 50 or above, the table's own colours are used.
		if (longProperty.getCurrent() < longProperty.getDesired())
		{
			if (isSelected)
			{
				setBackground(BG_UNDER_CAPACITY.darker());
			}
			else
			{
				setBackground(BG_UNDER_CAPACITY);
			}
		}
		else
		{
			if (isSelected)
			{
				setBackground(table.getSelectionBackground());
			}
			else
			{
				setBackground(table.getBackground());
			}
		}
		return c;
	}
}
