/*
 * Spreads tickables over self-rescheduling controllers that hold up to 100 each. addTickable
 * places a tickable through the task manager: the first controller with room takes it, or a new
 * one is created and scheduled. Each controller run ticks its live members and drops destroyed
 * ones. It then reschedules itself, or leaves the shared list once it is empty. init must run
 * before addTickable, since placement uses the stored task manager.
 */
package diaspora.solar.object.fleet.agent;

import diaspora.task.TaskManager;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DefaultAgentTickManager implements AgentTickManager {
	private static final Logger logger = Logger.getLogger(DefaultAgentTickManager.class.getName());
	
	private static final int MAX_TICKABLES_PER_CONTROLLER = 100;
	private static final int PERIOD_PER_CONTROLLER = 100;
	private final List<AgentTickController> controllers = new LinkedList<AgentTickController>();
	private TaskManager taskManager;

	public DefaultAgentTickManager() {
		
	}

	@Override
	public void init(AgentContext context) {
		this.taskManager = context.getTaskManager();
	}
	
	/**
	 * The delay grows with the controller count: with 3 controllers, the next run is scheduled
	 * with a delay of 300.
	 */
	private final int getExecutorDelay() {
		return controllers.size() * PERIOD_PER_CONTROLLER;
	}
	
	public void addTickable(final AgentTickable tickable) {
		taskManager.execute(new Runnable() {
			@Override public void run() {
				AgentTickController controller = null;
				for (AgentTickController controller1 : controllers) {
					if (controller1.getNumberOfTickables() < MAX_TICKABLES_PER_CONTROLLER) {
						controller = controller1;
						break;
					}
				}
				if (controller == null) {
					controller = new AgentTickController();
					controllers.add(controller);
					// Only a newly created controller is scheduled here; existing ones keep
					// themselves scheduled from run.
					taskManager.scheduleReal(controller, getExecutorDelay());
				}
				controller.addTickable(tickable);
			}
		});
	}
	
	private final class AgentTickController implements Runnable {
		private final List<AgentTickable> tickables = new LinkedList<AgentTickable>();
		
		public AgentTickController() {
			
		}
		
		public int getNumberOfTickables() {
			return tickables.size();
		}
		
		public void addTickable(AgentTickable tickable) {
			tickables.add(tickable);
		}
		
		@Override
		public void run() {
			Iterator<AgentTickable> iterator = tickables.iterator();
			while (iterator.hasNext()) {
				AgentTickable tickable = iterator.next();
				if (tickable.isDestroyed()) {
					iterator.remove();
				} else {
					try {
						tickable.tick();
					} catch (Exception e) {
						logger.log(Level.WARNING, tickable + ": tick failed", e);
					}
				}
			}
			// An empty controller is not rescheduled, and addTickable creates a fresh one when no
			// remaining controller has room.
			if (tickables.size() == 0) {
				controllers.remove(this);
			} else {
				taskManager.scheduleReal(this, getExecutorDelay());
			}
		}
	}
}
