/*
 * Renders a SolarObjectType cell as its name in the type's own primary and secondary colours. A
 * null cell shows "--" in the SolarObjectType.Unknown colours, and selected cells get a darker
 * background.
 */
package diaspora.renderer;

import diaspora.solar.object.SolarObjectType;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

@SuppressWarnings("serial")
public class SolarObjectTypeRenderer extends DefaultTableCellRenderer
{
	public SolarObjectTypeRenderer()
	{
		super();
	}
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{	
		Component superReturn = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		// Casting null is allowed, so the cast can come before the null check. sot is then
		// replaced with Unknown so the colour calls below do not see null.
		SolarObjectType sot = (SolarObjectType)value;
		if (value==null)
		{
			this.setText("--");
			sot = SolarObjectType.Unknown;
		}
		else
		{
			this.setText(sot.toString());
		}
		this.setBackground(sot.getPrimaryColor());
		this.setForeground(sot.getSecondaryColor());
		// Darkening reads the background just taken from the type, so it must follow
		// setBackground.
		if (isSelected)
			this.setBackground(this.getBackground().darker());
		return superReturn;
	}
}
