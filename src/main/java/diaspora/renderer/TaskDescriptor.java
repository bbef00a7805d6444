package diaspora.renderer;

/**
 * What a factory or facility is doing, for display in a table cell: a description and the state
 * that TaskDescriptorRenderer colours it by.
 */
public class TaskDescriptor {
	private final String description;
	private final TaskState state;

	public TaskDescriptor(String description, TaskState state) {
		this.description = description;
		this.state = state;
	}

	public String getDescription() {
		return description;
	}

	public TaskState getState() {
		return state;
	}

	@Override
	public String toString() {
		// Returning the description lets default cell rendering show the task text.
		return description;
	}
}
