/*
 * Renders ResearchInputParameters as the name of its specialization Proficiency, coloured through
 * ProficiencyRenderer.applyColor. It adds an HTML tooltip with the batch trial count and the batch
 * constituents as a table built by ManifestUtil. A null cell shows "--" with no tooltip and the
 * neutral colouring.
 */
package diaspora.renderer;

import diaspora.faction.Proficiency;
import diaspora.freight.ManifestUtil;
import diaspora.installation.research.ResearchInputParameters;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

@SuppressWarnings("serial")
public class ResearchInputParametersRenderer extends DefaultTableCellRenderer
{
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		Component toReturn = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		if (value==null)
		{
			setText("--");
			setToolTipText(null);
			FreightClassUtil.applyColor(this, null);
		}
		else
		{
			ResearchInputParameters rip = (ResearchInputParameters)value;
			Proficiency prof = rip.getSpecialization();
			setText(prof.toString());
			// The <html> wrapper makes Swing render the tooltip as HTML, so the line break and the
			// manifest table display.
			setToolTipText("<html>" +
				"Requirements for batch of " + rip.getBatchTrials() + ":<br>" +
				ManifestUtil.manifestToHTMLTable(rip.getBatchConstituents()) +
				"</html>");
			ProficiencyRenderer.applyColor(this, prof);
		}
		// Darkening runs last so it applies to the proficiency colour just set.
		if (isSelected)
			setBackground(getBackground().darker());
		return toReturn;
	}
}
