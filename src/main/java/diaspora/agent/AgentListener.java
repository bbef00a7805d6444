/*
 * Callback interface for changes to an agent's fleet, state, behaviours and services, with both
 * whole-list and single-item events for behaviours and services.
 */
package diaspora.agent;

import diaspora.agent.behaviour.Behaviour;
import diaspora.agent.behaviour.BehaviourState;
import diaspora.agent.service.Service;
import diaspora.agent.service.ServiceState;
import diaspora.solar.object.fleet.Fleet;

import java.util.List;

/**
 * Told of changes to an agent. On registration agentImage delivers the current fleet, behaviours
 * and services; events may arrive on any thread.
 */
public interface AgentListener {

	/**
	 * A listener can rebuild its whole state from this call alone; AgentServiceView does so by
	 * passing the services on to servicesChanged.
	 */
	public void agentImage(Agent source, Fleet managing, List<Behaviour> behaviours, List<Service> services);

	public void agentManagingChanged(Agent source, Fleet oldValue, Fleet newValue);

	public void agentStateChanged(Agent source, AgentState oldState, AgentState newState);

	public void behaviourAdded(Agent source, Behaviour behaviour);

	public void behaviourRemoved(Agent source, Behaviour behaviour);

	public void behavioursChanged(Agent source, List<Behaviour> behaviours);

	public void behaviourStateChanged(Agent source, Behaviour behaviour, BehaviourState oldState, BehaviourState newState, Double utility);

	public void serviceAdded(Agent source, Service service);

	public void serviceRemoved(Agent source, Service service);

	/**
	 * Carries the whole list; AgentServiceView treats it as a full replacement of its copy.
	 */
	public void servicesChanged(Agent source, List<Service> services);

	public void serviceStateChanged(Agent source, Service service, ServiceState oldState, ServiceState newState);
}
