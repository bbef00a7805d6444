package diaspora.solar.object.fleet.member;

import java.util.EnumMap;
import java.util.Random;

/**
 * Keeps per-skill levels, creating a level on first lookup, and resolves skill checks on a 1 to
 * 1000 roll.
 */
public class DefaultSkillModel implements SkillModel {

	private EnumMap<Skill, SkillLevel> skills = new EnumMap<Skill, SkillLevel>(
			Skill.class);
	private static final Random RANDOM = new Random();
	private final SkillView view = new SkillView(this);

	private FleetMember member;

	public DefaultSkillModel() {
	}
	public DefaultSkillModel(EnumMap<Skill, SkillLevel> skills) {
		this.skills = skills;
		view.update();
	}

	@Override
	public void init(FleetMember member) {
		this.member = member;
	}

	@Override
	public SkillView getView() {
		return view;
	}

	@Override
	public EnumMap<Skill, SkillLevel> getSkills() {
		return skills;
	}

	/**
	 * Lazily creates a missing skill from its initial mastery level, so every lookup path can add
	 * a map entry.
	 */
	private SkillLevel getSkillLevel(Skill skill, AttributeModel attributeModel) {
		SkillLevel level = skills.get(skill);

		if (level != null) {
			return level;
		} else {
			SkillLevel l = new SkillLevel(skill.getInitialMasteryLevel(attributeModel));
			skills.put(skill, l);
			// need to notify view about the new skill being added
			view.update();
			return l;
		}
	}

	@Override
	public int getMasteryLevel(Skill skill, AttributeModel attributeModel) {
		return getSkillLevel(skill, attributeModel).getMasteryLevel();
	}

	@Override
	public double[] getExpectedSkillCheck(Skill skill, AttributeModel attributeModel, int modifier) {
		double[] result = new double[4];

		int base = (getSkillLevel(skill, attributeModel).getMasteryLevel() + modifier) * 10;
		int cs = 0;
		int ms = 0;
		int mf = 0;
		int cf = 0;

		cf++; // 1 chance in 1000
		mf += 4; // 4 chances in 1000
		cs++; // 1 chance for criticals

		if (base / 5 > 1) {
			cs += base / 5 - 1;
		}

		if (base > 5) {
			ms += (base - base / 5) - 1;
		} else {
			ms += 4;
		}

		// Ten rolls are reserved for the fixed critical and marginal failures at the top; a
		// negative base counts as 0.
		int fails = 1000 - Math.max(base, 0) - 10;

		if (fails > 0) {
			int crit = fails / 5;
			int mar = fails - crit;
			cf += crit;
			mf += mar;
		}

		result[SkillCheckResult.CriticalFailure.ordinal()] = cf / 1000D;
		result[SkillCheckResult.MarginalFailure.ordinal()] = mf / 1000D;
		result[SkillCheckResult.MarginalSuccess.ordinal()] = ms / 1000D;
		result[SkillCheckResult.CriticalSuccess.ordinal()] = cs / 1000D;

		return result;
	}

	@Override
	public SkillCheckResult skillCheck(Skill skill, AttributeModel attributeModel, int modifier) {
		// base calculated as: mastery level x10 for the purposes of finer level divisions
		// skill checks are done on a 1/1000 to allow more resolution for profeciency checks

		int base = (getSkillLevel(skill, attributeModel).getMasteryLevel() + modifier) * 10;
		// Roll in 1..1000; the checks below must stay in this order since each region excludes the
		// ones before.
		int res = 1 + RANDOM.nextInt(1000);

		// 1/1000
		if (res == 1000) {
			return SkillCheckResult.CriticalFailure;
		}

		// 4/1000
		if (res > 995) {
			incLearning(skill, attributeModel);
			return SkillCheckResult.MarginalFailure;
		}

		// outside the critical success region
		if (res != 1 && res > base / 5) {
			// Rolls 1 to 5 never fail here, so low skill still keeps a small success chance.
			if (res > 5 && res > base) {
				// every fifth failing roll is a critical failure
				if (res % 5 == 0) {
					return SkillCheckResult.CriticalFailure;
				}

				// marginal failure region
				incLearning(skill, attributeModel);
				return SkillCheckResult.MarginalFailure;
			}

			// marginal success
			incLearning(skill, attributeModel);
			return SkillCheckResult.MarginalSuccess;
		}

		// critical success region
		return SkillCheckResult.CriticalSuccess;
	}

	/**
	 * Every marginal result advances learning; critical results never do.
	 */
	private void incLearning(Skill skill, AttributeModel attributeModel) {
		if (getSkillLevel(skill, attributeModel).incLearningProgress(skill, attributeModel)) {
			// notify view of mastery level up
			view.update();
		}
	}

}
