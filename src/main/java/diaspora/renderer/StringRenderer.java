package diaspora.renderer;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * A custom renderer that prints null values as "--" so it's more obvious in the tables.
 */
@SuppressWarnings("serial")
public class StringRenderer extends DefaultTableCellRenderer
{
	/**
	 * super already sets the text, but it is set again explicitly so that null becomes "--".
	 */
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		Component toReturn = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		if (value==null)
			setText("--");
		else
			setText(value.toString());
		return toReturn;
	}
}
