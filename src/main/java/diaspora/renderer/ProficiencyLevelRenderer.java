/*
 * Renders a cell right-aligned as its toString text, and shows "--" when the value is null.
 */
package diaspora.renderer;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class ProficiencyLevelRenderer extends DefaultTableCellRenderer
{
	public ProficiencyLevelRenderer()
	{
		super();
		setHorizontalAlignment(SwingConstants.RIGHT);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column)
	{
		// The superclass call sets selection colours, focus border and font; only the text is
		// replaced afterwards.
		Component c = super.getTableCellRendererComponent(table, value,
				isSelected, hasFocus, row, column);

		if (value == null)
		{
			setText("--");
		}
		else
		{
			setText(value.toString());
		}
		return c;
	} 
}
