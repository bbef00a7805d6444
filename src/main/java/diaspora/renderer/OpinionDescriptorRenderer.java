/*
 * Shows an opinion descriptor cell as its text, using the descriptor's primary colour as
 * background and its secondary colour for the text. Null cells fall back to the table's normal or
 * selection colours with "--".
 */
package diaspora.renderer;

import diaspora.faction.diplomacy.OpinionDescriptor;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class OpinionDescriptorRenderer extends DefaultTableCellRenderer
{
	public OpinionDescriptorRenderer()
	{
		super();
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column)
	{
		Component c = super.getTableCellRendererComponent(table, value,
				isSelected, hasFocus, row, column);

		// A null value casts without error, so the null check below still runs.
		OpinionDescriptor descriptor = (OpinionDescriptor)value;

		if (value == null)
		{
			setText("--");
			if (isSelected)
			{
				setBackground(table.getSelectionBackground());
				setForeground(table.getSelectionForeground());
			}
			else
			{
				setBackground(table.getBackground());
				setForeground(table.getForeground());
			}
		}
		else
		{
			setText(descriptor.toString());
			// Selection darkens the descriptor's colour instead of replacing it, so the opinion
			// colour stays visible.
			if (isSelected)
			{
				setBackground(descriptor.getPrimaryColor().darker());
			}
			else
			{
				setBackground(descriptor.getPrimaryColor());
			}
			setForeground(descriptor.getSecondaryColor());
		}
		return c;
	} 
}
