package diaspora.agent.service;

/**
 * Which fleets a service is offered to: every fleet in the service's systems, or the fleets of its
 * fleet list.
 */
public enum ServiceType {
	/**
	 * Systems is the type a new Service starts with; getClients switches on these two values.
	 */
	Systems("Systems"), Fleets("Fleets");

	private final String description;

	ServiceType(String description) {
		this.description = description;
	}

	public String toString() {
		return description;
	}
}
