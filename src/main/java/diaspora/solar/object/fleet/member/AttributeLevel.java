package diaspora.solar.object.fleet.member;

/**
 * The level of one attribute and the training gathered towards its next level.
 */
public class AttributeLevel {

	/**
	 * Training sessions needed for the next level at level L: a level of 12 needs 13 sessions.
	 */
	private int level;
	private int trainingProgress;

	/**
	 * A new level starts with no training progress.
	 */
	public AttributeLevel(int level) {
		this(level, 0);
	}

	public AttributeLevel(int level, int trainingProgress) {
		this.level = level;
		this.trainingProgress = trainingProgress;
	}

	public int getLevel() {
		return this.level;
	}

	public int getTrainingProgress() {
		return this.trainingProgress;
	}

	/**
	 * One session of training; the level rises once progress exceeds the current level, so high
	 * levels are slower to raise. Returns true when the level rises.
	 */
	public boolean train() {
		trainingProgress++;
		if (trainingProgress > level) {
			trainingProgress = 0;
			level++;
			return true;
		}
		return false;
	}

	/**
	 * Raises the level by one and returns the new level.
	 */
	public int inc() {
		// Progress is kept: at level 5 with progress 3, raising to 6 leaves four sessions to the
		// next rise.
		return ++level;
	}

	/**
	 * Lowers the level by one, never below 1, and returns the new level.
	 */
	public int dec() {
		// Progress is kept and can reach the new level: level 5 with progress 5 lowered to 4 rises
		// again on the next session.
		if (level > 1) {
			level--;
		}
		return level;
	}

	public AttributeLevel copy() {
		return new AttributeLevel(this.level, this.trainingProgress);
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof AttributeLevel) {
			AttributeLevel other = (AttributeLevel) o;
			return other.level == level && other.trainingProgress == trainingProgress;
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Uses the same two fields as equals, so equal levels hash alike.
		return level * 31 + trainingProgress;
	}
}
