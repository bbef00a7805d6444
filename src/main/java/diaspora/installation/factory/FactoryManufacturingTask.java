/*
 * Records one manufacturing run as an output freight item plus its duration and completion time.
 * Progress is derived from those two times, and completing the task hands it back to the factory
 * through manufacturingComplete so the factory can store the output.
 */
package diaspora.installation.factory;

import diaspora.freight.FreightItem;
import diaspora.renderer.TimeProgress;

/**
 * One manufacturing run; completing it passes itself back to the factory, which stores the
 * output.
 */
public class FactoryManufacturingTask implements FactoryTask {

	private final FreightItem output;
	private final long taskDurationMillans;
	private final long completionTimeMillans;

	public FactoryManufacturingTask(FreightItem output, long taskDurationMillans,
			long completionTimeMillans) {
		super();
		this.output = output;
		this.taskDurationMillans = taskDurationMillans;
		this.completionTimeMillans = completionTimeMillans;
	}

	public FreightItem getOutput() {
		return output;
	}

	@Override
	public TimeProgress getProgress(long timeMillans) {
		return TimeProgress.getProgress(timeMillans, taskDurationMillans,
				completionTimeMillans);
	}

	@Override
	public long getTaskDurationMillans() {
		return taskDurationMillans;
	}

	@Override
	public long getCompletionTimeMillans() {
		return completionTimeMillans;
	}

	@Override
	public String getDescription() {
		return "Manufacturing [" + output.getVolume() + "]";
	}

	@Override
	public boolean isValid() {
		// Only the output is checked; the duration and completion time play no part in validity.
		return output != null;
	}

	@Override
	public void complete(Factory factory) {
		// The whole task is passed, so the callback can read both the output and the timing.
		factory.manufacturingComplete(this);
	}

	@Override
	public String toString() {
		return getDescription();
	}
}
