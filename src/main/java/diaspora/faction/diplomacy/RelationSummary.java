package diaspora.faction.diplomacy;

import diaspora.faction.Attitude;

/**
 * Snapshot of a relation at one moment, so that the state before a change can be compared with
 * the state after it.
 */
public class RelationSummary {
	/**
	 * Only this reference is live. Attitude, hostility and opinion are copied at construction and
	 * do not follow later changes.
	 */
	private final FactionRelation relation;
	private final Attitude attitude;
	private final boolean hostile;
	private final int opinion;

	public RelationSummary(FactionRelation relation, Attitude attitude, boolean hostile, int opinion) {
		this.relation = relation;
		this.attitude = attitude;
		this.hostile = hostile;
		this.opinion = opinion;
	}

	/**
	 * The live relation the snapshot was taken from.
	 */
	public FactionRelation getRelation() {
		return relation;
	}

	public Attitude getAttitude() {
		return attitude;
	}

	public boolean isHostile() {
		return hostile;
	}

	public int getOpinion() {
		return opinion;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " [" + attitude + ", hostile=" + hostile + ", opinion=" + opinion + "]";
	}
}
