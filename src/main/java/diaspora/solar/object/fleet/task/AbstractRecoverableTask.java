package diaspora.solar.object.fleet.task;

/**
 * Abstract base class for RecoverableTask implementations.
 */
public abstract class AbstractRecoverableTask implements RecoverableTask {

	// --------------
	// Implementation
	// --------------
	
	protected final String behaviourUID;
	/**
	 * Mirrors the live chain so a saved chain can be rebuilt in order.
	 */
	protected RecoverableTask chainedTask;
	
	/**
	 * Instantiates a new task.
	 */
	public AbstractRecoverableTask(String behaviourUID, RecoverableTask chainedTask) {
		// Only the behaviour UID is kept, so recovery can look the behaviour up again.
		this.behaviourUID = behaviourUID;
		this.chainedTask = chainedTask;
	}
		
	// -------------------------------
	// Implementation of RecoverableTask
	// -------------------------------
		
	public String getBehaviourUID() {
		return behaviourUID;
	}
	
	public RecoverableTask getChainedTask() {
		return chainedTask;
	}
}
