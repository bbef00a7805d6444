/*
 * Renders a TaskDescriptor as its description on a colour pair picked by its state. Active is
 * green, Blocked yellow, Idle light grey, PendingSuspended cyan, and Suspended blue with white
 * text. A null cell uses the Idle colours and "--". Selected non-null cells get the chosen
 * background darkened.
 */
package diaspora.renderer;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

@SuppressWarnings("serial")
public class TaskDescriptorRenderer extends DefaultTableCellRenderer
{
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		Component toReturn = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		// This branch does not darken on selection, so an empty selected cell stays light grey.
		if (value==null)
		{
			setForeground(FG_IDLE);
			setBackground(BG_IDLE);
			setText("--");
			setToolTipText(null);
		}
		else
		{
			TaskDescriptor td = (TaskDescriptor)value;
			switch (td.getState())
			{
				case Active:
					setForeground(FG_ACTIVE);
					setBackground(BG_ACTIVE);
				break;
				case Blocked:
					setForeground(FG_BLOCKED);
					setBackground(BG_BLOCKED);
				break;
				case Idle:
					setForeground(FG_IDLE);
					setBackground(BG_IDLE);
				break;
				case PendingSuspended:
					setForeground(FG_PENDING_SUSPENDED);
					setBackground(BG_PENDING_SUSPENDED);
				break;
				case Suspended:
					setForeground(FG_SUSPENDED);
					setBackground(BG_SUSPENDED);
				break;
				// A state without a case keeps the colours set by the superclass call.
				default:
			}
			// Runs after the switch so it darkens the state colour rather than the default one.
			if (isSelected)
				setBackground(getBackground().darker());
			setText(td.getDescription());
		}
		return toReturn;
	}
	private static final Color BG_BLOCKED = Color.YELLOW;
	private static final Color FG_BLOCKED = Color.BLACK;
	private static final Color BG_PENDING_SUSPENDED = Color.CYAN;
	private static final Color FG_PENDING_SUSPENDED = Color.BLACK;
	private static final Color BG_SUSPENDED = Color.BLUE;
	private static final Color FG_SUSPENDED = Color.WHITE;
	private static final Color BG_ACTIVE = Color.GREEN;
	private static final Color FG_ACTIVE = Color.BLACK;
	private static final Color BG_IDLE = new Color(200,200,200);
	private static final Color FG_IDLE = Color.BLACK;
}
