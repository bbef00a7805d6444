package diaspora.solar.object.fleet;

/**
 * Where a fleet is building a structure, which decides the structures it may build: in a
 * resource field, on a planet, or in orbit elsewhere.
 */
public enum StructureLocation {
	/**
	 * Ordinals follow this order, so reordering changes ordinal() and compareTo results.
	 */
	ResourceField,
	Planet,
	OuterSpace
}
