/*
 * Turns one service definition into per-client behaviours for an agent. init binds every term to
 * the context and agent and must run before tick. Each tick gathers candidate fleets and drops
 * behaviours whose client left, or whose precondition fails while they are not Active. It then
 * creates a behaviour for each unserved fleet whose client-bound precondition holds and registers
 * it with the agent. clientBehaviours links fleets to those behaviours. The tick,
 * addClientBehaviour and destroy methods, and the accessors for state, suspension, precondition,
 * task and postcondition, all take the global BigLock.
 */
package diaspora.agent.service;

import diaspora.BigLock;
import diaspora.DiasporaContext;
import diaspora.agent.Agent;
import diaspora.agent.behaviour.Behaviour;
import diaspora.agent.behaviour.BehaviourDescriptor;
import diaspora.agent.behaviour.BehaviourServiceBinding;
import diaspora.agent.behaviour.BehaviourState;
import diaspora.agent.condition.Condition;
import diaspora.agent.postcondition.BeliefChangeSet;
import diaspora.agent.task.AgentTask;
import diaspora.agent.task.IdleAgentTask;
import diaspora.agent.task.TaskEditor;
import diaspora.agent.term.FleetList;
import diaspora.agent.term.FleetListTerm;
import diaspora.agent.term.NumberTerm;
import diaspora.agent.term.SystemList;
import diaspora.agent.term.SystemListTerm;
import diaspora.agent.term.SystemTerm;
import diaspora.agent.term.constant.FleetListConstant;
import diaspora.agent.term.constant.NumberConstant;
import diaspora.agent.term.constant.SystemListConstant;
import diaspora.game.RecoveryYellowPages;
import diaspora.solar.SolarModel;
import diaspora.solar.object.fleet.Fleet;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A service an agent offers to client fleets: each fleet in its systems (type Systems) or in its
 * fleet list (type Fleets) for which the precondition holds gets a behaviour of the agent bound to
 * it, whose precondition, task, utility, switching cost and postcondition are the service's own
 * with the fleet client standing for that fleet. The agent then runs those behaviours like its
 * own. Most state is guarded by the
 * shared BigLock.
 */
public class Service implements TaskEditor {
	/**
	 * Name changes go through to this descriptor, so renaming the service renames the descriptor
	 * too.
	 */
	private final ServiceDescriptor descriptor;
	/**
	 * When set, the next tick treats the client set as empty, so every client behaviour is
	 * removed.
	 */
	private boolean suspended;
	private ServiceState state;
	/**
	 * Chooses whether getClients reads systems or fleets; the other term stays on the service but
	 * is ignored.
	 */
	private ServiceType type = ServiceType.Systems;
	private SystemListTerm systems = new SystemListConstant();
	private FleetListTerm fleets = new FleetListConstant();
	private Condition precondition = new Condition();
	private AgentTask task = new IdleAgentTask();
	private NumberTerm utility = new NumberConstant(0d);
	private NumberTerm switchingCost = new NumberConstant(0d);
	private BeliefChangeSet postcondition = new BeliefChangeSet();
	/**
	 * agent and context stay null until init; tick and createClientBehaviour need both.
	 */
	private Agent agent;
	private DiasporaContext context;
	/**
	 * The behaviour serving each client fleet, in the order the clients were found.
	 */
	private final Map<Fleet, Behaviour> clientBehaviours = new LinkedHashMap<Fleet, Behaviour>();

	public Service(ServiceDescriptor descriptor) {
		this(descriptor, ServiceState.Inactive);
	}

	/**
	 * This is only the starting state, because every tick ends by setting the state again.
	 */
	public Service(ServiceDescriptor descriptor, ServiceState state) {
		this.descriptor = descriptor;
		this.state = state;
	}

	/**
	 * Must run before tick; null terms fall back to constants, as in Behaviour.init.
	 */
	public void init(DiasporaContext context, Agent agent) {
		// The setters accept null, so missing number and list terms are replaced here before they
		// are initialised.
		if (utility == null)
			utility = new NumberConstant(0d);
		if (switchingCost == null)
			switchingCost = new NumberConstant(0d);
		if (systems == null)
			systems = new SystemListConstant();
		if (fleets == null)
			fleets = new FleetListConstant();

		this.context = context;
		this.agent = agent;
		this.systems.init(agent);
		this.fleets.init(agent);
		this.precondition.init(agent);
		// The task is the only term whose init also takes the context.
		this.task.init(context, agent);
		this.utility.init(agent);
		this.switchingCost.init(agent);
		this.postcondition.init(agent);
	}

	public void recover(RecoveryYellowPages pages) {
		// Hands the recovery pages to each of the seven term fields, in the same order as init.
		systems.recover(pages);
		fleets.recover(pages);
		precondition.recover(pages);
		task.recover(pages);
		utility.recover(pages);
		switchingCost.recover(pages);
		postcondition.recover(pages);
	}

	public ServiceDescriptor getDescriptor() {
		return descriptor;
	}

	public String getUID() {
		return descriptor.getUID();
	}

	public String getName() {
		return descriptor.getName();
	}

	public void setName(String name) {
		descriptor.setName(name);
	}

	/**
	 * Once per agent tick: every fleet in reach whose bound precondition holds gets a behaviour
	 * bound to it; the behaviour of a client that left the service's reach, or whose precondition
	 * no longer holds while the behaviour is not running, is removed. A suspended service serves
	 * no one.
	 */
	public void tick() {
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			// While suspended, an empty set makes the removal loop drop every client and the
			// creation loop do nothing.
			Set<Fleet> clients = suspended ? new LinkedHashSet<Fleet>() : getClients();

			// Iterates over a copy of the keys because entries are removed inside the loop;
			// removing through the live key set's iteration would throw
			// ConcurrentModificationException.
			for (Fleet client : new ArrayList<Fleet>(clientBehaviours.keySet())) {
				Behaviour behaviour = clientBehaviours.get(client);
				// A behaviour is kept only while its client is in reach and it is either Active or
				// its precondition still holds. For example, an Active behaviour whose
				// precondition has just failed is kept while it runs.
				boolean keep = clients.contains(client)
						&& (behaviour.getState() == BehaviourState.Active || behaviour.getPrecondition().evaluate(agent));
				if (!keep) {
					clientBehaviours.remove(client);
					agent.removeBehaviour(behaviour);
				}
			}

			for (Fleet client : clients) {
				// Fleets that already have a behaviour are skipped, so each client has at most
				// one.
				if (!clientBehaviours.containsKey(client)) {
					// The result has the fleet client standing for this fleet and is initialised
					// with the agent before it is evaluated.
					Condition condition = precondition.bindFleetClient(client);
					condition.init(agent);
					if (condition.evaluate(agent)) {
						// The same bound condition becomes the behaviour's precondition, so the
						// removal check above later re-evaluates the condition that admitted this
						// client.
						Behaviour behaviour = createClientBehaviour(client, condition);
						clientBehaviours.put(client, behaviour);
						agent.addBehaviour(behaviour);
					}
				}
			}

			// Suspension takes priority; otherwise the service is Active exactly when it serves
			// one or more clients. setState notifies only on an actual change.
			if (suspended)
				setState(ServiceState.Suspended);
			else if (clientBehaviours.isEmpty())
				setState(ServiceState.Inactive);
			else
				setState(ServiceState.Active);
		} finally {
			lock.unlock();
		}
	}

	/**
	 * The fleets in reach of the service, leaving out the agent's own fleet and destroyed fleets.
	 */
	private Set<Fleet> getClients() {
		// LinkedHashSet keeps discovery order and holds once a fleet that is listed twice or found
		// in two systems.
		Set<Fleet> clients = new LinkedHashSet<Fleet>();
		switch (type) {
		case Systems:
			SystemList systemList = systems.evaluate(agent);
			if (systemList != null) {
				for (SystemTerm systemTerm : systemList.getSystems()) {
					// Null system terms, and terms that evaluate to no system, are skipped.
					SolarModel system = systemTerm == null ? null : systemTerm.evaluate(agent);
					if (system != null)
						clients.addAll(system.getFleets());
				}
			}
			break;
		case Fleets:
			FleetList fleetList = fleets.evaluate(agent);
			if (fleetList != null)
				clients.addAll(fleetList.getFleets());
			break;
		}
		// Drops null entries, then the fleet the agent manages, so the agent never becomes its own
		// client.
		clients.remove(null);
		clients.remove(agent.getManaging());
		// Copies again because destroyed fleets are removed while iterating.
		for (Fleet fleet : new ArrayList<Fleet>(clients)) {
			if (fleet.isDestroyed())
				clients.remove(fleet);
		}
		return clients;
	}

	private Behaviour createClientBehaviour(Fleet client, Condition condition) {
		// Each behaviour gets a fresh UID and a name built from both names; a service named Escort
		// serving a fleet named Alpha gives "Escort (Alpha)".
		Behaviour behaviour = new Behaviour(new BehaviourDescriptor(context.getUIDManager().obtainBehaviourUID(),
				getName() + " (" + client.getName() + ")"));
		// Records which service and which client the behaviour belongs to.
		behaviour.setServiceBinding(new BehaviourServiceBinding(this, client));
		behaviour.setPrecondition(condition);
		// Each term is bound to the client separately, so the task, utility, switching cost and
		// postcondition all refer to this fleet.
		behaviour.setTask(task.bindFleetClient(client));
		behaviour.setUtility((NumberTerm) utility.bindFleetClient(client));
		behaviour.setSwitchingCost((NumberTerm) switchingCost.bindFleetClient(client));
		behaviour.setPostcondition(postcondition.bindFleetClient(client));
		// Initialised last, once every term has been set.
		behaviour.init(context, agent);
		return behaviour;
	}

	/**
	 * Takes over a restored behaviour that already serves the client.
	 */
	public void addClientBehaviour(Fleet client, Behaviour behaviour) {
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			// Only records the pair: unlike tick it does not add the behaviour to the agent. An
			// existing entry for the same client is replaced.
			clientBehaviours.put(client, behaviour);
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Removes the behaviours of all clients from the agent.
	 */
	public void destroy() {
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			for (Behaviour behaviour : clientBehaviours.values())
				agent.removeBehaviour(behaviour);
			// Cleared after the removals, so the next tick starts with no clients; the service's
			// own terms are left unchanged.
			clientBehaviours.clear();
		} finally {
			lock.unlock();
		}
	}

	/**
	 * A change of state is reported to the agent's listeners.
	 */
	public void setState(ServiceState state) {
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			ServiceState oldState = this.state;
			this.state = state;
			// No event is fired when the state is unchanged or no agent has been set by init.
			if (oldState != state && agent != null)
				agent.fireServiceStateChanged(this, oldState, state);
		} finally {
			lock.unlock();
		}
	}

	public ServiceState getState() {
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			return state;
		} finally {
			lock.unlock();
		}
	}

	public void setSuspended(boolean suspended) {
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			this.suspended = suspended;
		} finally {
			lock.unlock();
		}
	}

	public boolean isSuspended() {
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			return suspended;
		} finally {
			lock.unlock();
		}
	}

	public ServiceType getType() {
		return type;
	}

	public void setType(ServiceType type) {
		this.type = type;
	}

	public SystemListTerm getSystems() {
		return systems;
	}

	public void setSystems(SystemListTerm systems) {
		this.systems = systems;
	}

	public FleetListTerm getFleets() {
		return fleets;
	}

	public void setFleets(FleetListTerm fleets) {
		this.fleets = fleets;
	}

	public NumberTerm getUtility() {
		return utility;
	}

	public void setUtility(NumberTerm utility) {
		this.utility = utility;
	}

	public NumberTerm getSwitchingCost() {
		return switchingCost;
	}

	public void setSwitchingCost(NumberTerm switchingCost) {
		this.switchingCost = switchingCost;
	}

	public Condition getPrecondition() {
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			return precondition;
		} finally {
			lock.unlock();
		}
	}

	public void setPrecondition(Condition precondition) {
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			this.precondition = precondition;
		} finally {
			lock.unlock();
		}
	}

	public AgentTask getTask() {
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			return task;
		} finally {
			lock.unlock();
		}
	}

	@Override
	public void setTask(AgentTask task) {
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			this.task = task;
		} finally {
			lock.unlock();
		}
	}

	public BeliefChangeSet getPostcondition() {
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			return postcondition;
		} finally {
			lock.unlock();
		}
	}

	public void setPostcondition(BeliefChangeSet postcondition) {
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			this.postcondition = postcondition;
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Deep-copies each term and binds the copy to the same context and agent; state, suspension
	 * and clients are not carried over.
	 */
	public Service copy(ServiceDescriptor descriptor) {
		// The copy starts Inactive and not suspended, with an empty client map.
		Service service = new Service(descriptor);
		service.type = this.type;
		service.systems = (SystemListTerm) this.systems.copy();
		service.fleets = (FleetListTerm) this.fleets.copy();
		service.precondition = this.precondition.copy();
		service.task = this.task.copy();
		service.utility = (NumberTerm) this.utility.copy();
		service.switchingCost = (NumberTerm) this.switchingCost.copy();
		service.postcondition = this.postcondition.copy();
		// init fills defaults and binds the copy to this service's context and agent, so the copy
		// serves the same agent.
		service.init(this.context, this.agent);
		return service;
	}

	public boolean depends(String variable) {
		// True if any of the seven terms uses the variable; evaluation stops at the first match.
		return systems.depends(variable) || fleets.depends(variable) || precondition.depends(variable)
				|| task.depends(variable) || utility.depends(variable) || switchingCost.depends(variable)
				|| postcondition.depends(variable);
	}

	public boolean dependsFactionVariable(String variable) {
		return systems.dependsFactionVariable(variable) || fleets.dependsFactionVariable(variable)
				|| precondition.dependsFactionVariable(variable) || task.dependsFactionVariable(variable)
				|| utility.dependsFactionVariable(variable) || switchingCost.dependsFactionVariable(variable)
				|| postcondition.dependsFactionVariable(variable);
	}

	public void renameFactionVariable(String oldName, String newName) {
		// Renames in all seven terms; unlike depends, every term is visited.
		systems.renameFactionVariable(oldName, newName);
		fleets.renameFactionVariable(oldName, newName);
		precondition.renameFactionVariable(oldName, newName);
		task.renameFactionVariable(oldName, newName);
		utility.renameFactionVariable(oldName, newName);
		switchingCost.renameFactionVariable(oldName, newName);
		postcondition.renameFactionVariable(oldName, newName);
	}

	public void clearVariables() {
		systems.clearVariables();
		fleets.clearVariables();
		precondition.clearVariables();
		task.clearVariables();
		utility.clearVariables();
		switchingCost.clearVariables();
		postcondition.clearVariables();
	}

	private final ReentrantLock getLock() {
		// Every lock in this class is this one global lock. Being reentrant, it lets tick call
		// setState while already holding it.
		return BigLock.getLock();
	}

	public String toString() {
		return descriptor.getName();
	}
}
