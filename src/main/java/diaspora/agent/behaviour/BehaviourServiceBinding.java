/*
 * Pairs a service with its client fleet; Behaviour reads it for the root name and registration
 * during recovery.
 */
package diaspora.agent.behaviour;

import diaspora.agent.service.Service;
import diaspora.solar.object.fleet.Fleet;

public class BehaviourServiceBinding {
	private final Service service;
	private final Fleet client;

	public BehaviourServiceBinding(Service service, Fleet client) {
		this.service = service;
		this.client = client;
	}

	public Service getService() {
		return service;
	}

	public Fleet getClient() {
		return client;
	}
}
