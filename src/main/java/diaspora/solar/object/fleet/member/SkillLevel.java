/*
 * Tracks one skill's mastery level and the practice steps counted toward its next mastery roll;
 * copy yields a separate instance holding the same two counters.
 */
package diaspora.solar.object.fleet.member;

import java.util.Random;

public class SkillLevel {

	private static final Random RANDOM = new Random();
	private int masteryLevel;
	private int learningProgress;
	
	public SkillLevel(int initialMasteryLevel) {
		this(initialMasteryLevel, 0);
	}
	
	public SkillLevel(int masteryLevel, int learningProgress) {
		this.masteryLevel = masteryLevel;
		this.learningProgress = learningProgress;
	}
	
	public int getMasteryLevel() {
		return this.masteryLevel;
	}
	
	public boolean incLearningProgress(Skill skill, AttributeModel dst) {
		learningProgress++;
		if( learningProgress > skill.getLearningRequirement() ) {
			learningProgress = 0;
			skill.trainAttributes(dst);
			int L = skill.getSkillBase(dst);
			int r = 1 + RANDOM.nextInt(100);
			// The roll of 1 to 100 plus the skill base must exceed current mastery, so at mastery
			// 36 with base 12 any roll of 25 or more succeeds, a 76 in 100 chance.
			if( r+L > masteryLevel ) {
				masteryLevel++;
				return true;
			}
		}
		return false;
	}
	
	public int getLearningProgress() {
		return this.learningProgress;
	}
	
	public SkillLevel copy() {
		return new SkillLevel(this.masteryLevel, this.learningProgress);
	}
	
}
