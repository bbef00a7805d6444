/*
 * Renders a SuspendableLong right-aligned with thousands separators, e.g. 1234567 as "1,234,567".
 * Suspended values get a yellow background and a "Suspended" tooltip. Other cells, null included,
 * get the table's normal or selection colours set explicitly, because the one renderer instance
 * keeps whatever colours the previous cell left.
 */
package diaspora.renderer;

import java.awt.Color;
import java.awt.Component;
import java.text.DecimalFormat;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class SuspendableLongRenderer extends DefaultTableCellRenderer
{
	
	public SuspendableLongRenderer()
	{
		setHorizontalAlignment(SwingConstants.RIGHT);
	}
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		Component toReturn = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		boolean s = false;
		if (value==null)
		{
			setText("--");
		}
		else
		{
			SuspendableLong sl = (SuspendableLong)value;
			setText(DECIMAL_FORMAT.format(sl.getValue()));
			s = sl.isSuspended();
		}
		// Suspended cells change only the background and keep the foreground set by the superclass
		// call.
		if (s)
		{
			setToolTipText("Suspended");
			if (isSelected)
				setBackground(BG_SUSPENDED_SELECTED);
			else
				setBackground(BG_SUSPENDED);
		}
		else
		{
			setToolTipText(null);
			if (isSelected)
			{
				setForeground(table.getSelectionForeground());
				setBackground(table.getSelectionBackground());
			}
			else
			{
				setForeground(table.getForeground());
				setBackground(table.getBackground());
			}
		}
		return toReturn;
	}
	private final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("#,##0");
	/**
	 * Yellow for suspended cells, and a darker yellow when selected so the selection still shows.
	 */
	private Color BG_SUSPENDED = Color.YELLOW;
	private Color BG_SUSPENDED_SELECTED = Color.YELLOW.darker();
}
