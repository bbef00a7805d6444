/*
 * Runs Runnables at times measured on the DiasporaClock (in millans) and keeps pending work in a
 * priority queue ordered by due time. Each submission goes through offer, which re-arms the
 * scheduler-thread wake-up only when the new task becomes the earliest. That wake-up, checkTasks,
 * hands every due task to the single executor thread and then arms a wake-up for the new head.
 * Queue access and wake-up changes happen under BigLock's shared lock. The clock calls
 * clockRateChanged on rate, pause or time-base changes, and the wake-up delay is then recomputed.
 */
package diaspora.task;

import diaspora.BigLock;
import diaspora.DiasporaContext;
import diaspora.time.ClockRateListener;
import diaspora.time.DiasporaClock;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DefaultTaskManager implements TaskManager, ClockRateListener {
	private static final Logger logger = Logger.getLogger(DefaultTaskManager.class.getName());

	private DiasporaContext context;

	private DiasporaClock clock;

	/**
	 * The head is the task with the smallest scheduled time; tasks with equal times have no
	 * defined order among themselves.
	 */
	private final PriorityQueue<ScheduledTask> taskQueue = new PriorityQueue<ScheduledTask>();

	private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable runnable) {
			return new Thread(runnable, "DiasporaTaskManager.scheduler");
		}
	});

	private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable runnable) {
			return new Thread(runnable, "DiasporaTaskManager.executor");
		}
	});

	/**
	 * Pending wake-up for checkTasks, set by schedule; reschedule cancels it with cancel(false)
	 * before arming a new one, so a check that is already running still finishes.
	 */
	private ScheduledFuture<?> wakeFuture;

	/**
	 * Set by suspend and dispose; while true, checkTasks returns without running anything or
	 * arming a new wake-up, so due tasks stay queued until resume.
	 */
	private boolean suspended = false;

	/**
	 * When true, init starts a HistoryDump every 60 s of real time, and each task run is counted
	 * per class in taskHistory.
	 */
	private static boolean LOG_HISTORY = false;
	private final Map<String, TaskHistoryDatum> taskHistory = new HashMap<String, TaskHistoryDatum>();

	@Override
	public void init(DiasporaContext context) {
		this.context = context;
		this.clock = context.getClock();
		// Registering here makes the clock call clockRateChanged after a rate change, pause,
		// release or detected system-time jump.
		clock.addClockRateListener(this);

		if (LOG_HISTORY) {
			scheduleReal(new HistoryDump(), 60000);
		}
	}

	/**
	 * The shared lock is reentrant, so reschedule can lock it again when it is called from resume
	 * or offer, which already hold it.
	 */
	private final ReentrantLock getLock() {
		return BigLock.getLock();
	}

	@Override
	public void clear() {
		// The current wake-up stays armed; when it fires, checkTasks finds the queue empty and
		// arms nothing further.
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			taskQueue.clear();
		} finally {
			lock.unlock();
		}
	}

	@Override
	public void dispose() {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			// Setting suspended first makes a checkTasks that is waiting for the lock return
			// without handing tasks to the executor.
			this.suspended = true;

			taskQueue.clear();

			if (wakeFuture != null) {
				wakeFuture.cancel(false);
			}

			// shutdownNow interrupts the worker threads and drops jobs that have not started, so
			// tasks already handed to the executor may never run.
			scheduler.shutdownNow();
			executor.shutdownNow();
		} finally {
			lock.unlock();
		}
	}

	@Override
	public void suspend() {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			this.suspended = true;
		} finally {
			lock.unlock();
		}
	}

	@Override
	public void resume() {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			this.suspended = false;
			// resume needs reschedule because checkTasks arms no wake-up while suspended; without
			// it, the queue would stay idle.
			reschedule();
		} finally {
			lock.unlock();
		}
	}

	@Override
	public void scheduleAbsolute(final Runnable runnable, final long timeInMillans) {
		// The time is absolute clock time; a task whose time has already passed runs at the next
		// wake-up.
		offer(new ScheduledTask(runnable, timeInMillans));
	}

	@Override
	public void scheduleRelative(final Runnable runnable, final long timeInMillans) {
		// Converts the offset to absolute time from the current clock reading: a delay of 500 at
		// clock time 10000 gives a task due at 10500.
		offer(new ScheduledTask(runnable, clock.getTimeInMillans() + timeInMillans));
	}

	@Override
	public void scheduleReal(final Runnable runnable, final long delayInMillis) {
		// The delay is in wall-clock milliseconds and ignores clock rate and pause; afterwards the
		// runnable is queued through execute, so it runs on the executor thread and only while the
		// clock is not paused.
		scheduler.schedule(new Runnable() {
			@Override
			public void run() {
				execute(runnable);
			}
		}, delayInMillis, TimeUnit.MILLISECONDS);
	}

	@Override
	public void execute(Runnable runnable) {
		// A zero offset makes the task due at the current clock time, so it runs at the next
		// wake-up.
		scheduleRelative(runnable, 0);
	}

	private final void offer(ScheduledTask task) {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			// The head is read before the insert, so a re-arm happens only when the queue was
			// empty or the new task is strictly earlier; a task with an equal time keeps the
			// existing wake-up.
			ScheduledTask peek = taskQueue.peek();
			taskQueue.offer(task);
			if (peek == null || peek.getScheduledTimeInMillans() > task.getScheduledTimeInMillans()) {
				reschedule();
			}
		} finally {
			lock.unlock();
		}
	}

	/**
	 * incHistory and HistoryDump both run on the single executor thread, which is the only thread
	 * that touches taskHistory.
	 */
	private final void incHistory(Runnable runnable) {
		String classname = runnable.getClass().getName();
		TaskHistoryDatum datum = taskHistory.get(classname);
		if (datum == null) {
			datum = new TaskHistoryDatum(classname);
			taskHistory.put(classname, datum);
		}
		datum.inc();
	}

	private final void schedule(ScheduledTask task) {
		if (task == null) {
			// no task to schedule
			return;
		}

		// While the clock is paused no wake-up is armed; the clockRateChanged call made on release
		// arms it.
		if (clock.isPaused()) {
			// paused -- we'll reschedule on continue
			return;
		}

		// The 10 ms floor keeps overdue tasks, whose delay is zero or negative, from causing a
		// busy loop. At rate 2, a task 100 millans ahead gives 100*5/2 = 250 ms.
		long delayMillis = Math.max(10, clock.getMillisUntil(task.getScheduledTimeInMillans()));
		wakeFuture = scheduler.schedule(checkTasks, delayMillis, TimeUnit.MILLISECONDS);
	}

	private final Runnable checkTasks = new Runnable() {
		@Override
		public void run() {
			final ReentrantLock lock = getLock();
			lock.lock();
			try {
				if (suspended) {
					return;
				}

				// The time is read once, so a task that becomes due while this loop runs waits for
				// the next wake-up.
				final long timeInMillans = clock.getTimeInMillans();

				ScheduledTask st = taskQueue.peek();
				while ((st != null && st.getScheduledTimeInMillans() <= timeInMillans)) {

					try {
						final ScheduledTask scheduledTask = st;
						// Tasks run one at a time on the executor thread, in due-time order,
						// without holding the shared lock; a slow task delays every later one.
						executor.execute(new Runnable() {
							@Override
							public void run() {
								long startTime = System.currentTimeMillis();
								try {
									if (LOG_HISTORY) {
										incHistory(scheduledTask.getTask());
									}
									scheduledTask.getTask().run();
								} catch (Exception e) {
									// An Exception is logged so that one failing task does not
									// stop later ones; an Error is not caught here.
									logger.log(Level.WARNING, "Scheduled task failure", e);
								}

								long runtime = System.currentTimeMillis() - startTime;

								// Any run that takes more than 100 ms of real time is logged with
								// its duration.
								if (runtime > 100) {
									logger.info(scheduledTask.getTask() + " took " + runtime + "ms");
								}
							}
						});
					} catch (Exception e) {
						logger.log(Level.WARNING, "Scheduler failure", e);
					} finally {
						// The head is removed in finally, so a task the executor rejects is still
						// dropped; otherwise the loop would retry the same head forever.
						taskQueue.remove();
						st = taskQueue.peek();
					}
				}

				// Arms the wake-up for the new head, or none if the queue is now empty.
				schedule(st);
			} catch (Throwable e) {
				// Throwable is caught so that any failure is logged rather than left unseen inside
				// the scheduler's future.
				logger.log(Level.WARNING, "Scheduled task major failure", e);
			} finally {
				lock.unlock();
			}
		}
	};

	private final void reschedule() {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			if (wakeFuture != null) {
				wakeFuture.cancel(false);
			}
			schedule(taskQueue.peek());
		} finally {
			lock.unlock();
		}
	}

	@Override
	public void clockRateChanged() {
		reschedule();
	}

	private final class HistoryDump implements Runnable {

		@Override
		public void run() {
			// Counts are cleared at each dump, so each report covers only the period since the
			// previous dump, largest count first.
			StringBuilder b = new StringBuilder("---[ " + new Date());
			List<TaskHistoryDatum> taskHistoryList = new LinkedList<TaskHistoryDatum>(taskHistory.values());
			taskHistory.clear();

			Collections.sort(taskHistoryList);

			for (TaskHistoryDatum datum : taskHistoryList) {
				b.append(datum.getClassname() + ": " + datum.getCount());
			}

			logger.info(b.toString());

			// Re-arms itself for another 60 s of real time.
			scheduleReal(this, 60000);
		}

	}

	private static final class TaskHistoryDatum implements Comparable<TaskHistoryDatum> {
		private final String classname;

		private int count = 0;

		public TaskHistoryDatum(String classname) {
			this.classname = classname;
		}

		public void inc() {
			++count;
		}

		public String getClassname() {
			return classname;
		}

		public int getCount() {
			return count;
		}

		@Override
		public int compareTo(TaskHistoryDatum that) {
			// The arguments are reversed, so sorting puts higher counts first.
			return Integer.compare(that.count, this.count);
		}
	}

}
