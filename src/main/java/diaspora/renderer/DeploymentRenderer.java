/*
 * Renders a DeploymentArea by its text in that area's colours, darkening the background when
 * selected. A null cell shows "--" but takes the colours of DeploymentArea.Rear.
 */
package diaspora.renderer;

import diaspora.solar.object.fleet.engagement.DeploymentArea;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class DeploymentRenderer extends DefaultTableCellRenderer {

	public DeploymentRenderer() {
		super();
	}

	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		Component component = super.getTableCellRendererComponent(table, value,
				isSelected, hasFocus, row, column);
		DeploymentArea deploymentArea = (DeploymentArea) value;
		if (value == null) {
			setText("--");
			// Substituting Rear lets the shared colour code below run without a null check.
			deploymentArea = DeploymentArea.Rear;
		} else {
			setText(deploymentArea.toString());
		}
		setBackground(deploymentArea.getPrimaryColor());
		setForeground(deploymentArea.getSecondaryColor());
		if (isSelected)
			setBackground(getBackground().darker());
		return component;
	}

}
