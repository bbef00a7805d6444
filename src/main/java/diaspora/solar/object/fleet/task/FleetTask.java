package diaspora.solar.object.fleet.task;

import diaspora.agent.behaviour.Behaviour;
import diaspora.solar.SolarModel;
import diaspora.solar.object.SolarObject;
import diaspora.solar.object.fleet.Fleet;

/**
 * What a fleet is doing: moving, orbiting, jumping, building, landing, intercepting or meeting
 * another fleet. A task may carry a chained task that takes over the fleet once it ends; its end
 * is reported to the FleetTaskCallback it was given.
 */
public interface FleetTask {

	/**
	 * Sets the task going on its fleet.
	 */
	public void start();
	
	/**
	 * Releases whatever the task holds (scheduled events, motion); called on every end path.
	 */
	public void dispose();
	
	/**
	 * Stops the task; the callback hears of the interruption once.
	 */
	public void interrupt();
	
	public boolean isTerminal();
	
	/**
	 * Short text such as "build station" or "enter " plus the field name.
	 */
	public String getDescription();
	
	/**
	 * Told when the last of the fleet's motion segments has run.
	 */
	public void lastMotionSegmentsComplete(long pathRealTime, long actualTime);
	
	/**
	 * The saved form of this task and its chain.
	 */
	public RecoverableTask getRecoverableTask();
	
	/**
	 * The solar model the task ends in, or null when it is not known.
	 */
	public SolarModel getDestination();
	
	public void inhabitantTick();
	
	public boolean isAppendable();
	
	public void appendChainedTask(FleetTask task);
	
	/**
	 * The task that takes over once this one ends, or null when there is none.
	 */
	public FleetTask getChainedTask();
	
	/**
	 * The last jump in this task's chain, or null when the chain holds none.
	 */
	public JumpTask getLastJumpTask();
	
	public Fleet getFleet();
	
	public Behaviour getBehaviour();
	
	public boolean isActiveTravelTask();
	
	public boolean isActiveJoinTask();
	
	/**
	 * Whether this task or one chained to it builds on the given object.
	 */
	public boolean isBuildTask(SolarObject object);
	
}
