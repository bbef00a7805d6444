package diaspora.faction.diplomacy;

import java.util.Collection;

/**
 * Told of changes to a faction relation. The image calls carry the whole current state and are
 * made when the listener is added; the update calls follow each change.
 */
public interface FactionRelationListener {
	/**
	 * Views here copy the collection before handing it to the event thread.
	 */
	public void opinionModifierImage(FactionRelation relation, Collection<OpinionModifier> modifiers);

	public void opinionModifierUpdated(FactionRelation relation, Collection<OpinionModifier> modifiers, int oldOpinion, int newOpinion);

	/**
	 * Treaties have no update call. Each report carries the whole active and possible sets.
	 */
	public void treatyImage(FactionRelation relation, Collection<Treaty> activeTreaties, Collection<PossibleTreaty> possibleTreaties);

	public void influenceImage(FactionRelation relation, int influence);

	public void influenceUpdated(FactionRelation relation, int oldInfluence, int newInfluence);
}
