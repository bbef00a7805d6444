package diaspora.agent;

import diaspora.BigLock;
import diaspora.DiasporaContext;
import diaspora.time.DiasporaClock;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Runs every registered agent of every faction: once started, each run ticks all agents at the
 * current game time unless the clock is paused, and the run repeats on the task manager.
 */
public class AgentManager {

	private static final Logger logger = Logger.getLogger(AgentManager.class.getName());

	/**
	 * Real-time delay between two runs, in milliseconds.
	 */
	private static final long TICK_PERIOD = 250;

	/**
	 * Both are set by init, which must run before start or before any agent is added.
	 */
	private DiasporaContext context;
	private DiasporaClock clock;
	/**
	 * Guarded by the big lock. addAgent skips duplicates, so each agent ticks at most once per
	 * run.
	 */
	private final List<Agent> agents = new ArrayList<Agent>();

	public void init(DiasporaContext context) {
		this.context = context;
		this.clock = context.getClock();
	}

	public void start() {
		// Schedules only the first run; each run then schedules the next.
		context.getTaskManager().scheduleReal(tickerRunnable, TICK_PERIOD);
	}

	/**
	 * Registers an agent; registering it again changes nothing.
	 */
	public void addAgent(Agent agent) {
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			if (!agents.contains(agent))
				agents.add(agent);
		} finally {
			lock.unlock();
		}
	}

	public void removeAgent(Agent agent) {
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			agents.remove(agent);
		} finally {
			lock.unlock();
		}
	}

	private final Runnable tickerRunnable = new Runnable() {

		@Override
		public void run() {
			ReentrantLock lock = getLock();
			lock.lock();
			try {
				// Agents only act while the game clock goes.
				if (clock.isPaused())
					return;
				// Every agent in one run sees the same time.
				long now = clock.getTimeInMillans();
				// Ticks a snapshot, so agents that add or remove agents while ticking do not
				// disturb the walk.
				for (Agent agent : new ArrayList<Agent>(agents)) {
					try {
						agent.tick(now);
					} catch (Exception ex) {
						logger.log(Level.WARNING, agent + ": tick failed", ex);
					}
				}
			} finally {
				// The lock is released before the next run is scheduled. A paused run also reaches
				// this point, so ticking resumes once the clock goes on.
				lock.unlock();
				// Rescheduled in finally, so a failing agent still leaves the ticker running.
				context.getTaskManager().scheduleReal(tickerRunnable, TICK_PERIOD);
			}
		}

		@Override
		public String toString() {
			return "AgentManager.tickerRunnable";
		}
	};

	private final ReentrantLock getLock() {
		return BigLock.getLock();
	}
}
