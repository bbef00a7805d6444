package diaspora.game;

/**
 * The size of the fleet that the player sets out with, chosen on the first screen of a new game
 * and kept (by ordinal) in the player faction's AI integer value 57. The fixed sizes give so many
 * ships of each of the player's designs, and the remnants of the rest of the fleet arrive later;
 * an eccentric fleet is one the player has composed, and no remnants follow it.
 */
public enum InitialFleetSize {
	Small(1),
	Standard(2),
	Large(3),
	/**
	 * Keep the declaration order. The player faction stores the ordinal, so reordering changes
	 * what a stored value means.
	 */
	Eccentric(0);

	private final int shipsPerDesign;

	private InitialFleetSize(int shipsPerDesign) {
		this.shipsPerDesign = shipsPerDesign;
	}

	/**
	 * @return how many ships of each design the size gives; none for an eccentric fleet, whose
	 *         composition is the player's
	 */
	public int getShipsPerDesign() {
		return shipsPerDesign;
	}
}
