/*
 * Represents one candidate plan of an agent: a precondition, an agent task, a utility term, a
 * switching-cost term and a postcondition. tick() rescores it under the shared BigLock. The score
 * is null when the behaviour is suspended or its precondition fails, utility plus switching cost
 * when it is Active, and plain utility otherwise. setState turns the chosen behaviour into a
 * FleetTask on the agent's managing fleet and withdraws that task when the behaviour leaves
 * Active. The fleet reports back through the FleetTaskCallback methods, which return the behaviour
 * to Inactive and, on completion, write the postcondition into the agent's belief set. init
 * supplies the agent and context that these methods read, and recover rebuilds references from the
 * recovery pages.
 */
package diaspora.agent.behaviour;

import diaspora.BigLock;
import diaspora.DiasporaContext;
import diaspora.agent.Agent;
import diaspora.agent.condition.Condition;
import diaspora.agent.postcondition.BeliefChangeSet;
import diaspora.agent.task.AgentTask;
import diaspora.agent.task.IdleAgentTask;
import diaspora.agent.task.TaskEditor;
import diaspora.agent.term.NumberTerm;
import diaspora.agent.term.constant.ConstantTerm;
import diaspora.agent.term.constant.NumberConstant;
import diaspora.game.RecoveryYellowPages;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.task.FleetTask;
import diaspora.solar.object.fleet.task.FleetTaskCallback;

import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class Behaviour implements TaskEditor, FleetTaskCallback {
	private final BehaviourDescriptor descriptor;
	/**
	 * When true, tick yields a null effective utility whatever the precondition says.
	 */
	private boolean suspended;
	private Condition precondition = new Condition();
	private AgentTask task = new IdleAgentTask();
	private NumberTerm utility = new NumberConstant(0d);
	private NumberTerm switchingCost = new NumberConstant(0d);
	private BeliefChangeSet postcondition = new BeliefChangeSet();
	private Agent agent;
	private BehaviourState state = BehaviourState.Inactive;
	private DiasporaContext context;
	/**
	 * FleetTask built by startTask and handed to the managing fleet; cleared by stopTask and
	 * restored by recover(FleetTask).
	 */
	private FleetTask executing = null;
	/**
	 * Fleet the running task aims at; it holds this behaviour as a target until stopTask removes
	 * it.
	 */
	private Fleet target = null;
	/**
	 * Last score from tick. Null means the behaviour cannot run now: it is suspended, its
	 * precondition failed, or a term evaluated to null.
	 */
	private Double effectiveUtility = null;
	/**
	 * Clock time at which the last fleet task completed, failed or was interrupted.
	 */
	private long lastActiveTimeMillans = 0L;
	/**
	 * Set when the latest tick produced a different score, so setState fires an event even if the
	 * state stays the same.
	 */
	private boolean utilityChanged = false;
	/**
	 * Unresolved binding, turned into serviceBinding by recover(RecoveryYellowPages).
	 */
	private RecoveredBehaviourServiceBinding recoveredServiceBinding = null;
	private BehaviourServiceBinding serviceBinding = null;

	public Behaviour(BehaviourDescriptor descriptor) {
		this(descriptor, BehaviourState.Inactive);
	}

	/**
	 * Stores the state without starting a task; for an Active behaviour, recover re-registers the
	 * target afterwards.
	 */
	public Behaviour(BehaviourDescriptor descriptor, BehaviourState state) {
		this.descriptor = descriptor;
		this.state = state;
	}

	public void setRecoveredServiceBinding(RecoveredBehaviourServiceBinding recoveredServiceBinding) {
		this.recoveredServiceBinding = recoveredServiceBinding;
	}

	public BehaviourServiceBinding getServiceBinding() {
		return serviceBinding;
	}

	public void setServiceBinding(BehaviourServiceBinding serviceBinding) {
		this.serviceBinding = serviceBinding;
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

	/**
	 * The setters accept null, so missing utility or switching-cost terms become zero constants
	 * before every part is bound to the agent.
	 */
	public void init(DiasporaContext context, Agent agent) {
		if (utility == null)
			utility = new NumberConstant(0d);

		if (switchingCost == null)
			switchingCost = new NumberConstant(0d);

		this.context = context;
		this.agent = agent;
		this.precondition.init(agent);
		this.task.init(context, agent);
		this.utility.init(agent);
		this.switchingCost.init(agent);
		this.postcondition.init(agent);
	}

	public Agent getAgent() {
		return agent;
	}

	public BehaviourDescriptor getDescriptor() {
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
	 * Uses the bound service's name when a binding exists, otherwise the descriptor's own name.
	 */
	public String getRootName() {
		if (serviceBinding != null)
			return serviceBinding.getService().getName();
		else
			return descriptor.getName();
	}

	/**
	 * Resolves each part through the pages, then the service binding, and registers this behaviour
	 * with the service for the bound client fleet.
	 */
	public void recover(RecoveryYellowPages pages) {
		precondition.recover(pages);
		task.recover(pages);
		utility.recover(pages);
		switchingCost.recover(pages);
		postcondition.recover(pages);

		if (recoveredServiceBinding != null) {
			serviceBinding = recoveredServiceBinding.recover(pages);

			if (serviceBinding != null)
				serviceBinding.getService().addClientBehaviour(serviceBinding.getClient(), this);
		}

		// For an Active behaviour, the target fleet is looked up again, because the target field
		// is otherwise empty after recovery.
		if (state == BehaviourState.Active) {
			this.target = task.getTarget(agent);
			if (target != null)
				target.addBehaviourTarget(this);
		}
	}

	/**
	 * Null-safe comparison: two nulls are equal, while null against 0.0 is unequal, so gaining or
	 * losing a score counts as a change.
	 */
	private static boolean equals(Double d, Double d1) {
		if (d == null)
			return d1 == null;
		else if (d1 == null)
			return false;
		else
			return d.equals(d1);
	}

	/**
	 * Scores the behaviour and returns the new effective utility. Example: with utility 5 and
	 * switching cost 2, an Active behaviour scores 7 and an Inactive one scores 5. If either term
	 * is null, an Active behaviour gets null.
	 */
	public Double tick() {
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			// Keeps the previous score so it can be compared with the new one below.
			Double effectiveUtility = this.effectiveUtility;

			if (suspended || !precondition.evaluate(agent))
				this.effectiveUtility = null;
			else if (state == BehaviourState.Active) {
				Double d = utility.evaluate(agent);
				Double d1 = switchingCost.evaluate(agent);
				if (d == null || d1 == null)
					this.effectiveUtility = null;
				else
					this.effectiveUtility = d + d1;
			} else
				this.effectiveUtility = utility.evaluate(agent);

			utilityChanged = !equals(effectiveUtility, this.effectiveUtility);

			return this.effectiveUtility;
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Every method here takes the same global ReentrantLock, so nested calls such as
	 * taskComplete→setState→stopTask re-enter it without deadlock.
	 */
	private final ReentrantLock getLock() {
		return BigLock.getLock();
	}

	/**
	 * Clears the score and marks it changed, so the next setState reports the change even when the
	 * state is unchanged.
	 */
	public void setSuspended(boolean suspended) {
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			this.suspended = suspended;
			this.effectiveUtility = null;
			this.utilityChanged = true;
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

	public void setPrecondition(Condition precondition) {
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			this.precondition = precondition;
		} finally {
			lock.unlock();
		}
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

	public void setPostcondition(BeliefChangeSet postcondition) {
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			this.postcondition = postcondition;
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

	public void setTask(AgentTask task) {
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			this.task = task;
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

	/**
	 * On a real transition, starts or stops the fleet task and always fires a state-changed event.
	 * If the state is unchanged, fires the event only when the score changed since the last tick.
	 */
	public void setState(BehaviourState state) {
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			BehaviourState oldState = this.state;

			if (this.state != state) {
				this.state = state;

				// AgentSuspended has no case, so switching to it leaves any running task in place.
				switch (this.state) {
				case Active:
					startTask();
					break;
				case Pending:
				case Inactive:
				case Suspended:
					stopTask();
					break;
				}

				agent.fireBehaviourStateChanged(this, oldState, state, effectiveUtility);
			} else {
				// A behaviour that stays Active gets its task reissued when the managing fleet has
				// no task at all.
				switch (state) {
				case Active:
					Fleet managing = agent.getManaging();
					if ((task != null) && (managing != null) && (managing.getTask() == null))
						startTask();
					break;
				}

				if (utilityChanged)
					agent.fireBehaviourStateChanged(this, oldState, state, effectiveUtility);
			}
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Skips the work when the fleet's current or last task already belongs to this behaviour, so
	 * repeated activations do not reissue it. If task.evaluate returns null, nothing is assigned
	 * and the target is unchanged.
	 */
	private final void startTask() {
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			Fleet managing = agent.getManaging();
			if ((task != null) && (managing != null)) {
				FleetTask currentOrLastTask = managing.getCurrentOrLastTask();
				if ((currentOrLastTask == null) || (currentOrLastTask.getBehaviour() != this)) {
					executing = task.evaluate(agent, this);
					if (executing != null) {
						managing.setTask(executing);
						target = task.getTarget(agent);
						if (target != null)
							target.addBehaviourTarget(this);
					}
				}
			}
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Clears the fleet's task only if it belongs to this behaviour, so a task set by another
	 * behaviour survives.
	 */
	private final void stopTask() {
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			if (target != null) {
				target.removeBehaviourTarget(this);
				target = null;
			}

			Fleet managing = agent.getManaging();
			if (managing != null) {
				FleetTask task = managing.getTask();
				if ((task != null) && (task.getBehaviour() == this))
					managing.setTask(null);
			}

			executing = null;
		} finally {
			lock.unlock();
		}
	}

	public void destroy() {
		stopTask();
	}

	public BehaviourState getState() {
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			return state;
		} finally {
			lock.unlock();
		}
	}

	public Double getEffectiveUtility() {
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			return effectiveUtility;
		} finally {
			lock.unlock();
		}
	}

	public long getLastActiveTimeMillans() {
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			return lastActiveTimeMillans;
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Records the time, goes Inactive (which withdraws the task), then writes each concrete
	 * postcondition change into the agent's belief set.
	 */
	public void taskComplete(FleetTask task) {
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			lastActiveTimeMillans = context.getClock().getTimeInMillans();
			setState(BehaviourState.Inactive);

			Map<String, ConstantTerm> changes = postcondition.getConcreteChanges(agent);
			for (Map.Entry<String, ConstantTerm> entry : changes.entrySet())
				agent.getBeliefSet().put(entry.getKey(), entry.getValue());
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Unlike taskComplete, applies no postcondition changes.
	 */
	public void taskFailed(FleetTask task) {
		setState(BehaviourState.Inactive);
		lastActiveTimeMillans = context.getClock().getTimeInMillans();
	}

	public void taskInterrupted(FleetTask task) {
		setState(BehaviourState.Inactive);
		lastActiveTimeMillans = context.getClock().getTimeInMillans();
	}

	public String toString() {
		return descriptor.getName();
	}

	/**
	 * Deep-copies the five parts under a new descriptor and binds them to the same context and
	 * agent. The copy starts Inactive and unsuspended, with no task, target or service binding.
	 */
	public Behaviour copy(BehaviourDescriptor descriptor) {
		Behaviour behaviour = new Behaviour(descriptor);
		behaviour.precondition = this.precondition.copy();
		behaviour.task = this.task.copy();
		behaviour.utility = (NumberTerm) this.utility.copy();
		behaviour.switchingCost = (NumberTerm) this.switchingCost.copy();
		behaviour.postcondition = this.postcondition.copy();
		behaviour.init(this.context, this.agent);
		return behaviour;
	}

	/**
	 * True if any of the five parts references the variable; evaluation stops at the first match.
	 */
	public boolean depends(String variable) {
		return precondition.depends(variable) || task.depends(variable) || utility.depends(variable)
				|| switchingCost.depends(variable) || postcondition.depends(variable);
	}

	public Behaviour getBehaviour() {
		return this;
	}

	/**
	 * Restores only the executing reference; the fleet's task assignment is left as it is.
	 */
	public void recover(FleetTask executing) {
		this.executing = executing;
	}

	public boolean dependsFactionVariable(String variable) {
		return precondition.dependsFactionVariable(variable) || task.dependsFactionVariable(variable)
				|| utility.dependsFactionVariable(variable) || switchingCost.dependsFactionVariable(variable)
				|| postcondition.dependsFactionVariable(variable);
	}

	public void renameFactionVariable(String oldName, String newName) {
		precondition.renameFactionVariable(oldName, newName);
		task.renameFactionVariable(oldName, newName);
		utility.renameFactionVariable(oldName, newName);
		switchingCost.renameFactionVariable(oldName, newName);
		postcondition.renameFactionVariable(oldName, newName);
	}

	public void clearVariables() {
		precondition.clearVariables();
		task.clearVariables();
		utility.clearVariables();
		switchingCost.clearVariables();
		postcondition.clearVariables();
	}
}
