/*
 * Draws a RestrictedAccessLongProgress as a progress bar labelled "value/max" with thousands
 * separators. A cell whose value is null goes instead to a shared, right-aligned plain label that
 * shows the max alone. Real amounts are scaled onto a fixed 0 to 10000 bar, so long values fit the
 * bar's int range. Empty or non-positive cells show an empty bar labelled "--".
 */
package diaspora.renderer;

import diaspora.swing.DProgressBar;

import java.awt.Component;
import java.text.DecimalFormat;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public class RestrictedAccessLongProgressRenderer extends DProgressBar implements TableCellRenderer
{
	private final int MAX = 10000;
	private final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("#,##0");
	
	public RestrictedAccessLongProgressRenderer()
	{
		super();
		setStringPainted(true);
		// The label is static and shared by every instance, so each construction sets its
		// alignment again.
		UNLIMITED_RENDERER.setHorizontalAlignment(SwingConstants.RIGHT);
	}
	
	@Override
	public Component getTableCellRendererComponent(JTable table, Object o_rallp, boolean isSelected, boolean hasFocus, int row, int column)
	{
		if (o_rallp==null)
		{
			setMaximum(1);
			setValue(0);
			setString("--");
		}
		else
		{
			RestrictedAccessLongProgress rallp = (RestrictedAccessLongProgress)o_rallp;
			Long value = rallp.getValue();
			long max = rallp.getMax();
			if (value == null)
			{
				// Running the default renderer first gives the label the table's selection and
				// focus look before its text is replaced with the formatted max.
				UNLIMITED_RENDERER.getTableCellRendererComponent(table, o_rallp, isSelected, hasFocus, row, column);
				UNLIMITED_RENDERER.setText(DECIMAL_FORMAT.format(max));
				return UNLIMITED_RENDERER;
			}
			else if (max<=0 && value<=0)
			{
				setMaximum(1);
				setValue(0);
				setString("--");
			}
			else
			{
				setMaximum(MAX);
				// A negative max with a positive value shows the value alone on an empty bar.
				if (max < 0)
				{
					setValue(0);
					setString(DECIMAL_FORMAT.format(value));
				}
				else
				{
					// Scaling in double keeps value*MAX from overflowing; e.g. 250 of 1000 gives
					// 250*10000.0/1000 = 2500, a quarter-full bar labelled "250/1,000".
					setValue((int)(value*((double)MAX)/max));
					setString(DECIMAL_FORMAT.format(value) + "/" + DECIMAL_FORMAT.format(max));
				}
			}
		}
		return this;
	}
	private static final DefaultTableCellRenderer UNLIMITED_RENDERER = new DefaultTableCellRenderer();

}
