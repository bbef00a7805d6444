/*
 * Behaviour lifecycle states, each with a readable label from toString; only Active makes setState
 * start a task.
 */
package diaspora.agent.behaviour;

public enum BehaviourState {
	AgentSuspended("Agent Suspended"), Suspended("Suspended"), Inactive("Inactive"), Pending("Pending"), Active(
			"Active");

	private final String description;

	BehaviourState(String description) {
		this.description = description;
	}

	public String toString() {
		return description;
	}
}
