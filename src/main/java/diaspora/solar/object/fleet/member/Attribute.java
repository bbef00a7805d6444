package diaspora.solar.object.fleet.member;

/**
 * The attributes of a fleet member's crew. Each skill is based on the average of five of them.
 * Saves store an attribute by its name.
 */
public enum Attribute {

	/**
	 * The short descriptions are the first three letters of each name.
	 */
	Perception("Perception", "Per"),
	Reaction("Reaction", "Rea"),
	Prediction("Prediction", "Pre"),
	Planning("Planning", "Pla"),
	Creativity("Creativity", "Cre");

	private final String description;
	private final String shortDescription;

	Attribute(String description, String shortDescription) {
		this.description = description;
		this.shortDescription = shortDescription;
	}

	public String getDescription() {
		return this.description;
	}

	/**
	 * The abbreviation used in the attribute lists of skills.
	 */
	public String getShortDescription() {
		return this.shortDescription;
	}

	/**
	 * Shows the full description; name() still gives the constant's name, since an enum cannot
	 * override name().
	 */
	@Override
	public String toString() {
		return this.description;
	}
}
