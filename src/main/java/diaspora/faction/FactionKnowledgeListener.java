package diaspora.faction;

import java.util.Map;

/**
 * Told of changes to a faction's knowledge.
 */
public interface FactionKnowledgeListener
{
	/**
	 * Sent for one proficiency at a time, after the full image that came on adding.
	 */
	public void factionProficiencyChanged(FactionKnowledge factionKnowledge, Proficiency proficiency, ProficiencyLevel proficiencyLevel);

	/**
	 * Carries every proficiency level; sent when the listener is added.
	 */
	public void factionKnowledgeImage(FactionKnowledge factionKnowledge, Map<Proficiency, ProficiencyLevel> proficiencyLevels);
}
