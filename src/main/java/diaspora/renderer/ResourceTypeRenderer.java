/*
 * Renders a ResourceType cell as its name, coloured like MERCHANDISE freight when the resource is
 * rare and like RAW_RESOURCES otherwise. Null shows "--" with the neutral colouring, and selected
 * cells get the chosen background darkened afterwards.
 */
package diaspora.renderer;

import diaspora.freight.FreightClass;
import diaspora.resource.ResourceType;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

@SuppressWarnings("serial")
public class ResourceTypeRenderer extends DefaultTableCellRenderer
{
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		Component toReturn = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		if (value==null)
		{
			setText("--");
			// Cleared because the same renderer instance paints every cell and would keep an
			// earlier tooltip.
			setToolTipText(null);
			FreightClassUtil.applyColor(this, null);
		}
		else
		{
			ResourceType rt = (ResourceType)value;
			setText(rt.toString());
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
