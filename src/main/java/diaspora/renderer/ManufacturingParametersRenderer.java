/*
 * Labels a manufacturing cell with its freight type, colours it by the type's freight class
 * through FreightClassUtil, and builds an HTML tooltip describing the batch. Selection is applied
 * last by darkening whatever background the colouring left.
 */
package diaspora.renderer;

import diaspora.freight.FreightType;
import diaspora.freight.ManifestUtil;
import diaspora.installation.factory.ManufacturingParameters;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class ManufacturingParametersRenderer extends DefaultTableCellRenderer 
{
	public ManufacturingParametersRenderer()
	{
		super();
	}

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column)
    {
        Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        if (value == null)
        {
			setText("--");
			setToolTipText(null);
			FreightClassUtil.applyColor(this, null);
		}
		else
		{
			ManufacturingParameters parameters = (ManufacturingParameters)value;

			FreightType type = parameters.getType();
			setText(type.toString());

			String output = parameters.getOutputText();
			// With output text, the tooltip shows that text and adds the constituent table only
			// when the batch has constituents. Without output text, it lists the requirements for
			// the batch output.
			if (output != null)
			{
				if (parameters.getBatchConstituents().size() > 0)
				{
					setToolTipText("<html>" + output + ':'
						+ "<br>" + ManifestUtil.manifestToHTMLTable(parameters.getBatchConstituents())
						+ "</html>");
				}
				else
				{
					setToolTipText("<html>" + output + "</html>");
				}
			}
			else
			{
				setToolTipText("<html>Requirements for batch of " + parameters.getBatchOutput() + ':'
					+ "<br>" + ManifestUtil.manifestToHTMLTable(parameters.getBatchConstituents())
					+ "</html>");
			}

			FreightClassUtil.applyColor(this, type.getFreightClass());
		}

		// This runs after the colouring, so the darkening applies to the freight class colour, in
		// the null case as well.
		if (isSelected)
		{
			setBackground(getBackground().darker());
		}
		return c;
	}
}
