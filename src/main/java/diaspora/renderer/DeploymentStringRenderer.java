/*
 * Renders a DeploymentString as its text on its area's colours, darkening the background for a
 * selected row.
 */
package diaspora.renderer;

import diaspora.solar.object.fleet.engagement.DeploymentArea;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class DeploymentStringRenderer extends DefaultTableCellRenderer {

	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		Component component = super.getTableCellRendererComponent(table, value,
				isSelected, hasFocus, row, column);
		// There is no null check here, because the cell value and its deployment area are both
		// dereferenced, so this column's model must supply both.
		DeploymentString deploymentString = (DeploymentString) value;
		setText(deploymentString.getValue());
		DeploymentArea deploymentArea = deploymentString.getDeployment();
		setBackground(deploymentArea.getPrimaryColor());
		setForeground(deploymentArea.getSecondaryColor());
		if (isSelected)
			setBackground(getBackground().darker());
		return component;
	}

}
