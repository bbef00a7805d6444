package diaspora.faction;

import java.math.BigDecimal;
import java.util.Map;

/**
 * A faction's proficiency levels, which its designs and fleets are built and fought with.
 */
public interface FactionKnowledge
{
	public Map<Proficiency, ProficiencyLevel> getProficiencies();

	public ProficiencyLevel get(Proficiency proficiency);

	public void set(Proficiency proficiency, ProficiencyLevel level);

	/**
	 * The overloads give the same proficiency its level from a plain number of whichever type the
	 * caller holds.
	 */
	public void set(Proficiency proficiency, BigDecimal value);

	public void set(Proficiency proficiency, double value);

	public void set(Proficiency proficiency, int value);

	/**
	 * The listener is sent an image of all proficiency levels at once.
	 */
	public void addFactionKnowledgeListener(FactionKnowledgeListener listener);

	public void removeFactionKnowledgeListener(FactionKnowledgeListener listener);
}
