package diaspora.installation.factory;

import diaspora.renderer.TimeProgress;

/**
 * A timed job run by a Factory; complete hands control back to that factory.
 */
public interface FactoryTask {

	public String getDescription();

	public long getTaskDurationMillans();

	public long getCompletionTimeMillans();

	/**
	 * Called once the task's time is up; each implementation decides which Factory callback, if
	 * any, runs.
	 */
	public void complete(Factory factory);

	/**
	 * Progress is measured against the duration and completion time fixed when the task was
	 * created.
	 */
	public TimeProgress getProgress(long timeMillans);

	/**
	 * The shown implementations report false when their payload is null.
	 */
	public boolean isValid();
}
