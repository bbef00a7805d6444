package diaspora.solar.object.fleet.task;

import diaspora.DiasporaContext;
import diaspora.agent.behaviour.Behaviour;
import diaspora.solar.object.SolarObject;
import diaspora.solar.object.fleet.Fleet;

/**
 * Abstract base class for implementing interface Task.
 */
public abstract class AbstractFleetTask implements FleetTask {

	// -------
	// Fields
	// -------
	protected Fleet fleet;
	protected DiasporaContext context;
	protected final FleetTaskCallback callback;
	protected FleetTask chainedTask;
	
	/**
	 * True once the task has been interrupted, failed or completed.
	 */
	private boolean terminal = false;
	
	/**
	 * Instantiates a new task.
	 */
	public AbstractFleetTask(Fleet fleet, DiasporaContext context, FleetTaskCallback callback, FleetTask chainedTask) {
		this.fleet = fleet;
		this.context = context;
		this.callback = callback;
		this.chainedTask = chainedTask;
	}
	
	// ---------------------
	// Implementation of FleetTask
	// ---------------------
	
	public void setChainedTask(FleetTask task) {
		this.chainedTask = task;
		// A task that has already ended hands the fleet straight to the new chained task, since
		// nothing else would start it.
		if (terminal) {
			fleet.setTask(task, true);
		}
	}
	
	/**
	 * Only the last task in the chain decides whether more may be appended.
	 */
	public boolean isAppendable() {
		if (chainedTask != null) {
			return chainedTask.isAppendable();
		}
		return isThisAppendable();
	}
		
	/**
	 * Appends at the end of the chain; if this task has already ended, the fleet gets the head of
	 * the chain.
	 */
	public void appendChainedTask(FleetTask task) {
		if (chainedTask == null) {
			chainedTask = task;
		}
		else {
			chainedTask.appendChainedTask(task);
		}
		if (terminal) {
			fleet.setTask(chainedTask, true);
		}		
	}
	
	/**
	 * Gets the chained-task (may be null).
	 */
	public FleetTask getChainedTask() {
		return chainedTask;
	}
	
	public Fleet getFleet() {
		return this.fleet;
	}
			
	public boolean isTerminal() {
		return terminal;
	}
	
	/**
	 * Stops the task (no further callbacks).
	 */
	public final void interrupt() {
		// The terminal flag makes every end path report at most one callback; dispose still runs
		// each time.
		if (!terminal) {
			terminal = true;
			callback.taskInterrupted(this);
		}
		dispose();
	}
	
	/**
	 * Call if task failed
	 */
	protected void fail() {
		if (!terminal) {
			terminal = true;
			callback.taskFailed(this);
		}
		dispose();
	}
	
	/**
	 * Call if task complete. Marks the task as finished
	 */
	protected final void complete() {
		if (!terminal) {
			terminal = true;
			callback.taskComplete(this);
		}
		dispose();
	}

	/**
	 * A chained task takes over the fleet in place of completion, so the callback then hears
	 * nothing from this task.
	 */
	protected void endTask() {
		if (chainedTask != null) {
			fleet.setTask(chainedTask, true);
		}
		else {
			complete();
			fleet.fireTaskUpdated();
		}
	}

	/**
	 * Gets the behaviour of the callback passed to the task constructor.
	 */
	public Behaviour getBehaviour() {
		return callback.getBehaviour();
	}
		
	public String getBehaviourUID() {
		Behaviour behaviour = callback.getBehaviour();
		return (behaviour == null) ? null : behaviour.getUID();
	}
	
	public boolean isActiveTravelTask() {
		return false;
	}
	
	public boolean isActiveJoinTask() {
		return false;
	}
	
	public JumpTask getLastJumpTask() {
		return null;
	}
	
	public void inhabitantTick() {
		if (chainedTask != null) {
			chainedTask.inhabitantTick();
		}
	}
	
	public boolean isBuildTask(SolarObject object) {
		return isThisBuildTask(object) || (chainedTask != null && chainedTask.isBuildTask(object));
	}
	
	protected boolean isThisBuildTask(SolarObject object) {
		return false;
	}
	
	protected boolean isThisAppendable() {
		return false;
	}
	
}
