/*
 * Periodically updates the navigational configuration of registered fleets against the game clock.
 * start schedules a task every 75 ms on the context's renderer executor, and that task runs the
 * tick synchronously on the Swing event thread. init must be called before start, since the tick
 * reads the clock it stores. Fleets live in a copy-on-write set, so adding or removing them during
 * a tick does not disturb the loop.
 */
package diaspora.solar;

import diaspora.DiasporaContext;
import diaspora.solar.object.fleet.Fleet;
import diaspora.time.DiasporaClock;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

public class DefaultInterceptionManager implements InterceptionManager {
	private static final Logger logger = Logger.getLogger(DefaultInterceptionManager.class.getName());

	private DiasporaClock clock;

	private DiasporaContext context;

	private final Set<Fleet> tickingMobiles;

	/**
	 * Does nothing while the clock is paused, and skips any fleet drawn less than 100 ms ago by
	 * wall time: a fleet drawn 60 ms ago is skipped, one drawn 120 ms ago is updated to the
	 * current space time. Exceptions are logged here, because one escaping a
	 * scheduleWithFixedDelay task would stop all later runs.
	 */
	private final Runnable tickerRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				if (clock.isPaused())
					return;

				long now = System.currentTimeMillis();
				long spaceTime = clock.getTimeInMillans();

				for (Fleet fleet : tickingMobiles) {
					long last = fleet.getLastDrawnMillis();
					if (now - last < 100L)
						continue;

					fleet.updateNavigationalConfiguration(spaceTime);
				}
			} catch (Exception ex) {
				logger.log(Level.WARNING, "Ticker failure", ex);
			}
		}
	};

	public DefaultInterceptionManager() {
		this.tickingMobiles = new CopyOnWriteArraySet<Fleet>();
	}

	@Override
	public void init(DiasporaContext context) {
		this.context = context;
		this.clock = context.getClock();
	}

	@Override
	public void start() {
		context.getRendererExecutorService().scheduleWithFixedDelay(new Runnable() {
			@Override
			public void run() {
				try {
					// invokeAndWait blocks the executor thread until the tick ends, so with a
					// fixed delay two ticks never overlap.
					SwingUtilities.invokeAndWait(tickerRunnable);
				} catch (InterruptedException ex) {
				} catch (Exception ex) {
					logger.log(Level.WARNING, "Ticker invokeAndWait failure", ex);
				}
			}
		}, 75, 75, TimeUnit.MILLISECONDS);
	}

	@Override
	public void addFleet(Fleet fleet) {
		tickingMobiles.add(fleet);
	}

	@Override
	public void removeFleet(Fleet fleet) {
		tickingMobiles.remove(fleet);
	}
}
