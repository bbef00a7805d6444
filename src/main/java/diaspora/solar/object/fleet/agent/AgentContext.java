/*
 * Exposes the task manager and tick manager that agent components read in init.
 */
package diaspora.solar.object.fleet.agent;

import diaspora.task.TaskManager;

public interface AgentContext {
	TaskManager getTaskManager();
	
	AgentTickManager getAgentTickManager();
}
