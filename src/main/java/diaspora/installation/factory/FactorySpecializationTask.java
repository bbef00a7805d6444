package diaspora.installation.factory;

import diaspora.freight.FreightType;
import diaspora.renderer.TimeProgress;

/**
 * Changes a factory's specialization; it can be cancelled, after which completing it does
 * nothing.
 */
public class FactorySpecializationTask implements FactoryTask {

	private FreightType pendingSpecialization;
	private long taskDurationMillans;
	private long completionTimeMillans;
	private String description;
	private boolean cancelled = false;

	public FactorySpecializationTask(FreightType pendingSpecialization,
			long taskDurationMillans, long completionTimeMillans) {
		super();
		setPendingSpecialization(pendingSpecialization);
		setTaskDurationMillans(taskDurationMillans);
		setCompletionTimeMillans(completionTimeMillans);
	}

	public FreightType getPendingSpecialization() {
		return pendingSpecialization;
	}

	public void setPendingSpecialization(FreightType pendingSpecialization) {
		this.pendingSpecialization = pendingSpecialization;
		description = "Configuring [" + pendingSpecialization + "]";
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

	public void setTaskDurationMillans(long taskDurationMillans) {
		this.taskDurationMillans = taskDurationMillans;
	}

	@Override
	public long getCompletionTimeMillans() {
		return completionTimeMillans;
	}

	public void setCompletionTimeMillans(long completionTimeMillans) {
		this.completionTimeMillans = completionTimeMillans;
	}

	@Override
	public String getDescription() {
		return description;
	}

	public void cancel() {
		cancelled = true;
	}

	@Override
	public void complete(Factory factory) {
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
		return description;
	}
}
