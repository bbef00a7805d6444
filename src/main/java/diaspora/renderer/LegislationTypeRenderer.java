/*
 * Paints each legislation type cell in a colour tied to its category. The four decrease types
 * share one colour, the four increase types share another, Peace has its own, and every other type
 * gets a fourth. Null cells use the table's ordinary or selection colours with a "--" placeholder.
 */
package diaspora.renderer;

import diaspora.faction.diplomacy.LegislationType;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class LegislationTypeRenderer extends DefaultTableCellRenderer
{
	private Color BG_INCREASE = new Color(0, 133, 66);
	private Color BG_DECREASE = new Color(200,0,0);
	private Color BG_REFORM   = new Color(8,64,129);
	private Color BG_PEACE    = new Color(150,210,230);

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
		boolean isSelected, boolean hasFocus, int row, int column)
	{
		Component c = super.getTableCellRendererComponent(table, value,
			isSelected, hasFocus, row, column);

		// Casting null is legal in Java, so this cast before the null check does not throw.
		LegislationType legislationType = (LegislationType)value;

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
			setText(legislationType.toString());

			Color bg = null;
			// White text is used for every category except Peace, which switches to black below.
			Color fg = Color.WHITE;
			switch (legislationType)
			{
				case DecreaseIndividualFreedom:
				case DecreaseParticipation:
				case DecreaseRuleOfLaw:
				case DecreaseSecularism:
					bg = BG_DECREASE;
					break;
				case IncreaseIndividualFreedom:
				case IncreaseParticipation:
				case IncreaseRuleOfLaw:
				case IncreaseSecularism:
					bg = BG_INCREASE;
					break;
				case Peace:
					bg = BG_PEACE;
					fg = Color.BLACK;
					break;
				default:
					bg = BG_REFORM;
			}

			// Selected rows darken the category colour instead of using the table's selection
			// colour, so the category colour stays visible while the row is selected.
			if (isSelected)
			{
				setBackground(bg.darker());
			}
			else
			{
				setBackground(bg);
			}
			setForeground(fg);
		}
		return c;
	}
}
