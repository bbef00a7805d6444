package diaspora.command;

/**
 * Represents a context in which commands are available.
 */
public interface Commandable
{
	/**
	 * @return The name of the commandable object.
	 */
	public String getName();

	/**
	 * Gets the actions applicable to this object.
	 * @return a non-null list of actions.
	 */
	public ToolAction[] getSolarActions();

	/**
	 * Gets the actions applicable to this object.
	 * @return a non-null list of actions.
	 */
	public ToolAction[] getInfoActions();
}
