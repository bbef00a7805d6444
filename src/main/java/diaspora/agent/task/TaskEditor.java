package diaspora.agent.task;

/**
 * Holder of an agent task that the task menu can replace.
 */
public interface TaskEditor
{
	/**
	 * Receives the task chosen in the task menu, replacing the current one.
	 */
	public void setTask( AgentTask task );
}
