/*
 * Represents a timed change of a factory's output freight type. Progress comes from the fixed
 * duration and completion time. On completion it hands itself to the factory's
 * specializationComplete, unless cancel was called first. isValid only requires a pending
 * specialization.
 */
package diaspora.installation.factory;

import diaspora.freight.FreightType;
import diaspora.renderer.TimeProgress;

/**
 * Changes a factory's specialization; it can be cancelled, after which completing it does
 * nothing.
 */
public class FactorySpecializationTask implements FactoryTask {

	/**
	 * When null, isValid returns false.
	 */
	private final FreightType pendingSpecialization;
	private final long taskDurationMillans;
	private final long completionTimeMillans;
	/**
	 * Nothing resets this flag, so once cancel runs, every later call to complete skips the
	 * factory callback.
	 */
	private boolean cancelled = false;

	public FactorySpecializationTask(FreightType pendingSpecialization,
			long taskDurationMillans, long completionTimeMillans) {
		super();
		this.pendingSpecialization = pendingSpecialization;
		this.taskDurationMillans = taskDurationMillans;
		this.completionTimeMillans = completionTimeMillans;
	}

	public FreightType getPendingSpecialization() {
		return pendingSpecialization;
	}

	@Override
	public TimeProgress getProgress(long timeMillans) {
		// The task stores no start time, so progress is worked out from the duration and the
		// completion time alone.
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
		return "Configuring [" + pendingSpecialization + "]";
	}

	public void cancel() {
		cancelled = true;
	}

	@Override
	public void complete(Factory factory) {
		// The factory is told of the change only here. A cancelled task finishes without touching
		// the factory.
		if (!cancelled) {
			factory.specializationComplete(this);
		}
	}

	@Override
	public boolean isValid() {
		return pendingSpecialization != null;
	}

	@Override
	public String toString() {
		return getDescription();
	}
}
