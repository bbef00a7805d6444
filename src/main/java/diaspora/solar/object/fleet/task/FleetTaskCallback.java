package diaspora.solar.object.fleet.task;

import diaspora.agent.behaviour.Behaviour;

/**
 * Told how a fleet task ends: completed, failed or interrupted. A task reports at most one of
 * these.
 */
public interface FleetTaskCallback {

	/**
	 * Tasks report only one of the three outcomes. Interruption is reported once, when the task is
	 * stopped from outside.
	 */
	public void taskInterrupted(FleetTask task);
	
	public void taskComplete(FleetTask task);
	
	public void taskFailed(FleetTask task);
	
	/**
	 * The behaviour on whose behalf the task runs, or null for a task given by hand.
	 */
	public Behaviour getBehaviour();
	
	/**
	 * Told when a saved task has been rebuilt for its fleet.
	 */
	public void recover(FleetTask task);
	
}
