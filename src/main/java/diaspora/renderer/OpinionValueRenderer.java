/*
 * Shows an opinion value as its text, coloured with the primary and secondary colours of the
 * descriptor it carries. Null cells get "--" in the table's normal or selection colours.
 */
package diaspora.renderer;

import diaspora.faction.diplomacy.OpinionValue;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class OpinionValueRenderer extends DefaultTableCellRenderer
{
	public OpinionValueRenderer()
	{
		super();
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column)
	{
		Component c = super.getTableCellRendererComponent(table, value,
				isSelected, hasFocus, row, column);

		// Casting null is allowed in Java, so this cast before the null check does not fail.
		OpinionValue opinion = (OpinionValue)value;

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
			setText(opinion.toString());
			// Selected rows darken the descriptor colour rather than taking the table's selection
			// colour.
			if (isSelected)
			{
				setBackground(opinion.getDescriptor().getPrimaryColor().darker());
			}
			else
			{
				setBackground(opinion.getDescriptor().getPrimaryColor());
			}
			setForeground(opinion.getDescriptor().getSecondaryColor());
		}
		return c;
	} 
}
