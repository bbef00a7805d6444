/*
 * Pairs a Runnable with the clock time at which it is due and orders tasks by that time, so
 * DefaultTaskManager's priority queue yields the earliest task first.
 */
package diaspora.task;

/**
 * ScheduledTask -- help with scheduling and sorting in the queue
 */
final class ScheduledTask implements Comparable<ScheduledTask> {
	private final Runnable task;
	private final long scheduledTimeInMillans;

	ScheduledTask(Runnable task, long scheduledTimeInMillans) {
		this.task = task;
		this.scheduledTimeInMillans = scheduledTimeInMillans;
	}

	@Override
	public int compareTo(ScheduledTask task) {
		long thisTime = scheduledTimeInMillans;
		long otherTime = task.scheduledTimeInMillans;

		return thisTime < otherTime ? -1 : thisTime == otherTime ? 0 : 1;
	}

	public Runnable getTask() {
		return task;
	}

	public long getScheduledTimeInMillans() {
		return scheduledTimeInMillans;
	}
}
