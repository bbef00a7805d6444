package diaspora.resource;

/**
 * Native life of a planet or satellite that yields merchandise.
 */
public enum IndigenousLife {
	BEVERAGE("Beverage Crops"),
	FLOWERS("Flowers"),
	FRUIT("Fruit"),
	OILS("Essential Oils"),
	PETS("Pets"),
	PSYCHOACTIVE("Psychoactive Plants"),
	SPICE("Spices");

	private final String description;

	private IndigenousLife(String description) {
		this.description = description;
	}

	@Override
	public String toString() {
		// Gives the display label. Code that needs the constant's name must use name().
		return description;
	}
}
