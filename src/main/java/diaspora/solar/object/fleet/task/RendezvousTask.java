/*
 * An intercept task that, on reaching the target fleet, runs an optional RendezvousAction and then
 * ends. InterceptTask drives the approach. This subclass supplies the description, a green
 * indicator, the contact behaviour and the saved form. Inhabitant ticks are forwarded to the
 * action.
 */
package diaspora.solar.object.fleet.task;

import diaspora.DiasporaContext;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.JoinRendezvousAction;
import diaspora.solar.object.fleet.RendezvousAction;

import java.awt.Color;

public class RendezvousTask extends InterceptTask {

	private final RendezvousAction action;
	
	public RendezvousTask(Fleet fleet, DiasporaContext context, FleetTaskCallback callback, Fleet target, double range, RendezvousAction action) {
		this(fleet, context, callback, target, range, action, null);
	}
	
	public RendezvousTask(Fleet fleet, DiasporaContext context, FleetTaskCallback callback, Fleet target, double range, RendezvousAction action, FleetTask chainedTask) {
		super(fleet, context, callback, target, range, chainedTask);
		this.action = action;
	}
	
	@Override
	public String getDescription() {
		return "rendezvous with " + target.getName();
	}
	
	@Override
	public Color getInterceptIndicatorColor() {
		return Color.GREEN;
	}

	/**
	 * With no action, contact simply ends the task.
	 */
	@Override
	protected void doRendezvous() {
		if (action != null) {
			action.doRendezvous(fleet, target);
		}
		endTask();
	}
	
	/**
	 * The action object itself goes into the record, and RecoverableRendezvousTask recovers it in
	 * place on load.
	 */
	@Override
	public RecoverableTask getRecoverableTask() {
		return new RecoverableRendezvousTask(
				getBehaviourUID(),
				target.getUID(),
				range,
				action,
				chainedTask == null ? null : chainedTask.getRecoverableTask());
	}
	
	@Override
	public String getTargetUID() {
		return target.getUID();
	}
	
	public RendezvousAction getAction() {
		return action;
	}
	
	@Override
	public void inhabitantTick() {
		if (action != null) {
			action.inhabitantTick();
		}
	}
	
	/**
	 * True only while the task is active and its action is a join; a null or other action gives
	 * false.
	 */
	@Override
	public boolean isActiveJoinTask() {
		return active && action instanceof JoinRendezvousAction;
	}
	
}
