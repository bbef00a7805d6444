package diaspora.solar.object.fleet.member;

import java.util.EnumMap;
import java.util.Random;

/**
 * A skill model whose mastery levels never change, shared by the members of an AI group. Skills
 * missing from the map read at their initial mastery level for the member's attributes; checks
 * are rolled as in DefaultSkillModel, but nothing is learned.
 */
public class StaticSkillModel implements SkillModel {

	/**
	 * One generator serves the rolls of every instance.
	 */
	private static final Random RANDOM = new Random();
	private final EnumMap<Skill, SkillLevel> skills = new EnumMap<Skill, SkillLevel>(Skill.class);
	private final SkillView view;

	/**
	 * The levels are copied, so later changes to the map do not reach the model.
	 */
	public StaticSkillModel(EnumMap<Skill, SkillLevel> skills) {
		// Each level is copied, so later changes to the caller's map or its levels do not reach
		// this model.
		for (java.util.Map.Entry<Skill, SkillLevel> e : skills.entrySet()) {
			this.skills.put(e.getKey(), e.getValue().copy());
		}
		this.view = new SkillView(this);
	}

	/**
	 * Shared by many members, so there is no member to bind.
	 */
	@Override
	public void init(FleetMember fm) {
	}

	@Override
	public SkillView getView() {
		return view;
	}

	@Override
	public EnumMap<Skill, SkillLevel> getSkills() {
		// Returns the model's own map, not a copy.
		return skills;
	}

	@Override
	public int getMasteryLevel(Skill skill, AttributeModel attributeModel) {
		SkillLevel level = skills.get(skill);
		// A skill missing from the map reads at its initial level, worked out from the member's
		// attributes.
		return level != null ? level.getMasteryLevel() : skill.getInitialMasteryLevel(attributeModel);
	}

	/**
	 * Same regions as DefaultSkillModel.getExpectedSkillCheck.
	 */
	@Override
	public double[] getExpectedSkillCheck(Skill skill, AttributeModel attributeModel, int modifier) {
		double[] result = new double[4];
		// Success threshold out of 1000. Mastery 5 with modifier 0 gives base 50, so cs is 10 and
		// ms is 39.
		int base = (getMasteryLevel(skill, attributeModel) + modifier) * 10;
		int cs = 1;
		int ms = 0;
		int mf = 4;
		int cf = 1;
		// Below base 10 only the single critical-success slot is counted.
		if (base / 5 > 1) {
			cs += base / 5 - 1;
		}
		if (base > 5) {
			ms += (base - base / 5) - 1;
		} else {
			ms += 4;
		}
		// A negative base counts as 0 here, so fails is never more than 990.
		int fails = 1000 - Math.max(base, 0) - 10;
		if (fails > 0) {
			int crit = fails / 5;
			cf += crit;
			mf += fails - crit;
		}
		// Indexed by enum ordinal, so the four slots match the four results.
		result[SkillCheckResult.CriticalFailure.ordinal()] = cf / 1000D;
		result[SkillCheckResult.MarginalFailure.ordinal()] = mf / 1000D;
		result[SkillCheckResult.MarginalSuccess.ordinal()] = ms / 1000D;
		result[SkillCheckResult.CriticalSuccess.ordinal()] = cs / 1000D;
		return result;
	}

	/**
	 * Rolled on 1 to 1000 as in DefaultSkillModel.skillCheck, without learning.
	 */
	@Override
	public SkillCheckResult skillCheck(Skill skill, AttributeModel attributeModel, int modifier) {
		int base = (getMasteryLevel(skill, attributeModel) + modifier) * 10;
		// The roll is uniform over 1 to 1000.
		int res = 1 + RANDOM.nextInt(1000);
		// Whatever the skill, 1000 is always a critical failure and 996 to 999 are always marginal
		// failures.
		if (res == 1000) {
			return SkillCheckResult.CriticalFailure;
		}
		if (res > 995) {
			return SkillCheckResult.MarginalFailure;
		}
		// A roll of 1, or any roll up to a fifth of base, is a critical success. With base 50 that
		// is 1 to 10.
		if (res != 1 && res > base / 5) {
			if (res > 5 && res > base) {
				// Among rolls above base, multiples of 5 are critical failures, one in five.
				if (res % 5 == 0) {
					return SkillCheckResult.CriticalFailure;
				}
				return SkillCheckResult.MarginalFailure;
			}
			return SkillCheckResult.MarginalSuccess;
		}
		return SkillCheckResult.CriticalSuccess;
	}
}
