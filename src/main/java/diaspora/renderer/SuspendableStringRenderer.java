/*
 * Renders a SuspendableString as its text, on a yellow background (darker when selected) when
 * suspended and in the table's normal or selection colours otherwise. Null shows "--" and is
 * treated as not suspended. No tooltip is set.
 */
package diaspora.renderer;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class SuspendableStringRenderer extends DefaultTableCellRenderer
{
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
			SuspendableString ss = (SuspendableString)value;
			setText(ss.getValue());
			s = ss.isSuspended();
		}
		// Colours are set on every call because the shared renderer would otherwise carry a
		// suspended cell's yellow into the next cell.
		if (s)
			if (isSelected)
				setBackground(BG_SUSPENDED_SELECTED);
			else
				setBackground(BG_SUSPENDED);
		else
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
		return toReturn;
	}
	private Color BG_SUSPENDED = Color.YELLOW;
	private Color BG_SUSPENDED_SELECTED = Color.YELLOW.darker();
}
