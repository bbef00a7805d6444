package diaspora.faction;

/**
 * Table cell value that shows a faction by its current name in its colours, and sorts by name.
 */
public class FactionIdentifier implements Comparable<FactionIdentifier> {

	private final Faction faction;

	public FactionIdentifier(Faction faction) {
		this.faction = faction;
	}

	public String getName() {
		return faction.getName();
	}

	public FactionColours getFactionColours() {
		return faction.getFactionColours();
	}

	/**
	 * Equality is by faction identity, while ordering is by name.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof FactionIdentifier) {
			// Compared by reference, so two identifiers wrapping the same faction are equal even
			// if built separately.
			return faction == ((FactionIdentifier) obj).faction;
		}
		return false;
	}

	@Override
	public int hashCode() {
		return faction.hashCode();
	}

	@Override
	public int compareTo(FactionIdentifier o) {
		// Not consistent with equals: two factions sharing a name compare as 0, so a sorted set
		// would keep only one of them.
		return getName().compareTo(o.getName());
	}

	@Override
	public String toString() {
		return getName();
	}
}
