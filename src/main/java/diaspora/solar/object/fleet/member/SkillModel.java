/*
 * Contract for a member's skills: a map from Skill to SkillLevel, a table view, mastery lookup,
 * and skill checks against attributes with a modifier.
 */
package diaspora.solar.object.fleet.member;

import java.util.EnumMap;

public interface SkillModel {
	
	public void init(FleetMember fm);
	
	public SkillView getView();
	
	public EnumMap<Skill,SkillLevel> getSkills();
	
	public int getMasteryLevel(Skill s, AttributeModel attr);
	
	public double[] getExpectedSkillCheck(Skill skill, AttributeModel attrModel, int checkModifier);
	
	public SkillCheckResult skillCheck(Skill skill, AttributeModel attrModel, int checkModifier);
	
}
