/*
 * Renders any cell value by its toString, and replaces null with "--"; selection and focus styling
 * come from the superclass call.
 */
package diaspora.renderer;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class PlainStringRenderer extends DefaultTableCellRenderer
{
	public PlainStringRenderer()
	{
		super();
	}

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column)
    {
        Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        // The superclass leaves null cells blank; this branch replaces that with "--".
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
