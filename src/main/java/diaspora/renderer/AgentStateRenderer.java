/*
 * Table cell renderer that shows an AgentState as its text in the state's own primary and
 * secondary colours. Null cells show "--" in the table's normal or selection colours.
 */
package diaspora.renderer;

import diaspora.agent.AgentState;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class AgentStateRenderer extends DefaultTableCellRenderer {

	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		// The superclass call resets the label for this cell and returns this renderer, so the
		// setters below change the component that is returned.
		Component component = super.getTableCellRendererComponent(table, value,
				isSelected, hasFocus, row, column);
		AgentState agentState = (AgentState) value;
		if (agentState == null) {
			setText("--");
			if (isSelected) {
				setBackground(table.getSelectionBackground());
				setForeground(table.getSelectionForeground());
			} else {
				setBackground(table.getBackground());
				setForeground(table.getForeground());
			}
		} else {
			setText(agentState.toString());
			setBackground(agentState.getPrimaryColor());
			setForeground(agentState.getSecondaryColor());
			// A selected row darkens the state's colour instead of switching to the table's
			// selection background.
			if (isSelected)
				setBackground(getBackground().darker());
		}
		return component;
	}

}
