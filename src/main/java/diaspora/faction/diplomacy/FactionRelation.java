package diaspora.faction.diplomacy;

import diaspora.DiasporaContext;
import diaspora.faction.Attitude;
import diaspora.faction.Faction;
import diaspora.solar.SolarModel;

import java.util.Collection;

/**
 * One faction's side of its relationship with another: whether it has seen the other, its opinion
 * of it and the modifiers behind that opinion, the treaties in force and on offer, and the
 * influence the owner holds over the target.
 */
public interface FactionRelation {
	/**
	 * Binds the relation to its owner and target; must be called before any other method.
	 */
	public void init(DiasporaContext context, Faction owner, Faction target);

	public Attitude getAttitude();

	public int getFlags();

	/**
	 * Returns true when the seen state changed.
	 */
	public boolean setSeen(boolean seen);

	/**
	 * Returns true when the seen state changed. The system is where the target was seen.
	 */
	public boolean setSeen(boolean seen, SolarModel model);

	public boolean isSeen();

	public boolean isHostile();

	public boolean isAllied();

	public boolean isNonAggressionPact();

	public Collection<OpinionModifier> getOpinionModifiers();

	public Faction getOwner();

	public Faction getTarget();

	/**
	 * The listener is sent an image of the modifiers, treaties and influence at once.
	 */
	public void addFactionRelationListener(FactionRelationListener listener);

	public void removeFactionRelationListener(FactionRelationListener listener);

	/**
	 * Decays the opinion modifiers and moves the influence on; run on a fixed period.
	 */
	public void tick();

	public int getOpinion();

	public OpinionDescriptor getOpinionDescriptor();

	/**
	 * Replaces the trigger's modifier, whereas incrementOpinionModifier adds to it.
	 */
	public void setOpinionModifier(OpinionModifierTrigger trigger, int amount);

	public void incrementOpinionModifier(OpinionModifierTrigger trigger, int amount);

	/**
	 * Returns the modifier's value before the increment.
	 */
	public int getAndIncOpinionModifier(OpinionModifierTrigger trigger, int amount);

	public int getOpinionModifier(OpinionModifierTrigger trigger);

	/**
	 * Moves the modifier towards zero by the amount.
	 */
	public void shrinkOpinionModifier(OpinionModifierTrigger trigger, int amount);

	/**
	 * Each listener copies what it keeps, because the relation goes on changing what it holds.
	 */
	public Collection<Treaty> getActiveTreaties();

	public Collection<PossibleTreaty> getPossibleTreaties();

	/**
	 * Null when no treaty of the type is in force, and callers test for this.
	 */
	public Treaty getActiveTreaty(TreatyType type);

	public boolean isPossibleTreaty(TreatyType type);

	public boolean addActiveTreaty(Treaty treaty);

	public boolean removeActiveTreaty(TreatyType type);

	public boolean addPossibleTreaty(PossibleTreaty treaty);

	public boolean removePossibleTreaty(TreatyType type);

	/**
	 * The same as asking whether getActiveTreaty returns non-null is the reading callers take.
	 */
	public boolean isActiveTreaty(TreatyType type);

	public RelationSummary getRelationSummary();

	public PossibleTreaty getPossibleTreaty(TreatyType type);

	public OpinionValue getOpinionValue();

	public int getInfluence();

	/**
	 * The delta may be negative. InfluenceLegislationDialog spends influence by passing the cost
	 * negated.
	 */
	public void incrementInfluence(int delta);
}
