/*
 * Renders a SystemResource by its resource name, coloured like MERCHANDISE freight when rare and
 * like RAW_RESOURCES otherwise. Null shows "--" with the neutral colouring, and selected cells get
 * the chosen background darkened afterwards.
 */
package diaspora.renderer;

import diaspora.freight.FreightClass;
import diaspora.solar.SystemResource;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

@SuppressWarnings("serial")
public class SystemResourceRenderer extends DefaultTableCellRenderer
{
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		Component toReturn = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		if (value==null)
		{
			setText("--");
			// Cleared because the one renderer instance paints every cell and would keep an
			// earlier tooltip.
			setToolTipText(null);
			FreightClassUtil.applyColor(this, null);
		}
		else
		{
			SystemResource rt = (SystemResource)value;
			setText(rt.getResource());
			if (rt.isRare())
				FreightClassUtil.applyColor(this, FreightClass.MERCHANDISE);
			else
				FreightClassUtil.applyColor(this, FreightClass.RAW_RESOURCES);
		}
		if (isSelected)
			setBackground(getBackground().darker());
		return toReturn;
	}
}
