package diaspora.solar;

/**
 * The kinds of ring-shaped resource field a system can hold. Saves store a type by its name.
 */
public enum ResourceBeltType {
	Inner("Inner Asteroid Belt"),
	Outer("Outer Asteroid Belt"),
	Filament("Filament Field"),
	Ring("Planetary Ring");

	private final String description;

	private ResourceBeltType(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	@Override
	public String toString() {
		// Shows the description, not the constant's name, so code that saves a type must use
		// name().
		return description;
	}
}
