/*
 * Base for Swing actions that store their tooltip under the short-description key when
 * constructed. The setters later overwrite the tooltip, small icon or name in the action's value
 * map, and bound components pick up the change.
 */
package diaspora.command;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;

public abstract class ToolAction extends AbstractAction
{
	public ToolAction(String name, String tooltip)
	{
		super(name);
		putValue(Action.SHORT_DESCRIPTION, tooltip);
	}

	public ToolAction(String name, Icon icon, String tooltip)
	{
		super(name, icon);
		putValue(Action.SHORT_DESCRIPTION, tooltip);
	}

	public ToolAction(Icon icon, String tooltip)
	{
		// A null name leaves the action with only an icon and tooltip.
		super(null, icon);
		putValue(Action.SHORT_DESCRIPTION, tooltip);
	}

	public void setTooltip(String tooltip)
	{
		putValue(Action.SHORT_DESCRIPTION, tooltip);
	}

	public void setIcon(Icon icon)
	{
		putValue(Action.SMALL_ICON, icon);
	}

	public void setName(String name)
	{
		putValue(Action.NAME, name);
	}
}
