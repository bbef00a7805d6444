package diaspora.agent.service;

/**
 * toString gives the human-readable label. A service is Active while it serves at least one client
 * fleet.
 */
public enum ServiceState {
	/**
	 * Service.tick itself chooses only among Suspended, Inactive and Active.
	 */
	AgentSuspended("Agent Suspended"), Suspended("Suspended"), Inactive("Inactive"), Active("Active");

	private final String description;

	ServiceState(String description) {
		this.description = description;
	}

	public String toString() {
		return description;
	}
}
