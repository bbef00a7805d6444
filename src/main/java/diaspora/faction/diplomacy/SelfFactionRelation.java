/*
 * Serves as the relation a faction holds with itself. Owner and target are the same faction, set
 * by init, and the attitude, flag, opinion and treaty queries return fixed answers. The
 * opinion-modifier, treaty and seen setters change nothing and report false or zero. Only the
 * influence and the listener list change. Influence changes and listener registration run under
 * BigLock, and a new listener is sent the current modifiers, treaties and influence while the lock
 * is held, so it cannot miss a change made in between.
 */
package diaspora.faction.diplomacy;

import diaspora.BigLock;
import diaspora.DiasporaContext;
import diaspora.faction.Attitude;
import diaspora.faction.Faction;
import diaspora.solar.SolarModel;

import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A faction's relation to itself: always seen and allied, never hostile, with the highest opinion
 * and no modifiers or treaties. Opinion changes and treaties are refused.
 */
public class SelfFactionRelation implements FactionRelation
{
	/**
	 * The shared cached value 100, whose descriptor is Devoted because 100 is at least 75.
	 */
	private static final OpinionValue OPINION = OpinionValue.getValue(100);

	/**
	 * Copy-on-write means the notify loop walks a snapshot, so a listener removed without the lock
	 * does not disturb a loop that is already running.
	 */
	private final CopyOnWriteArrayList<FactionRelationListener> listeners = new CopyOnWriteArrayList<FactionRelationListener>();
	private Faction faction;
	private int influence;

	@Override
	public void init(DiasporaContext context, Faction owner, Faction target)
	{
		// The target argument is ignored; the owner serves as both ends of the relation.
		this.faction = owner;
	}

	@Override
	public Attitude getAttitude()
	{
		return Attitude.Allied;
	}

	/**
	 * Flag 1 (seen) is always set.
	 */
	@Override
	public int getFlags()
	{
		// No other flag is ever set.
		return 1;
	}

	@Override
	public boolean setSeen(boolean seen)
	{
		// Reports false because the seen state is fixed and nothing changes.
		return false;
	}

	@Override
	public boolean setSeen(boolean seen, SolarModel model)
	{
		return false;
	}

	@Override
	public boolean isSeen()
	{
		return true;
	}

	@Override
	public boolean isHostile()
	{
		return false;
	}

	@Override
	public boolean isAllied()
	{
		return true;
	}

	@Override
	public boolean isNonAggressionPact()
	{
		return false;
	}

	@Override
	public Collection<OpinionModifier> getOpinionModifiers()
	{
		return Collections.emptyList();
	}

	@Override
	public Faction getOwner()
	{
		return faction;
	}

	@Override
	public Faction getTarget()
	{
		return faction;
	}

	@Override
	public void addFactionRelationListener(FactionRelationListener listener)
	{
		ReentrantLock lock = BigLock.getLock();
		lock.lock();
		try {
			listeners.add(listener);
			// The images go out in this order, modifiers, then treaties, then influence; the
			// modifier and treaty images are always empty.
			listener.opinionModifierImage(this, getOpinionModifiers());
			listener.treatyImage(this, getActiveTreaties(), getPossibleTreaties());
			listener.influenceImage(this, influence);
		} finally {
			lock.unlock();
		}
	}

	@Override
	public void removeFactionRelationListener(FactionRelationListener listener)
	{
		// Taken without the lock; the copy-on-write list keeps this from disturbing a notify loop
		// that is running.
		listeners.remove(listener);
	}

	/**
	 * There are no modifiers to fade and no influence to gain over oneself.
	 */
	@Override
	public void tick()
	{
	}

	@Override
	public int getOpinion()
	{
		return OPINION.getOpinion();
	}

	@Override
	public OpinionDescriptor getOpinionDescriptor()
	{
		return OPINION.getDescriptor();
	}

	@Override
	public void setOpinionModifier(OpinionModifierTrigger trigger, int amount)
	{
		// A faction's opinion of itself is fixed.
	}

	@Override
	public void incrementOpinionModifier(OpinionModifierTrigger trigger, int amount)
	{
		// A faction's opinion of itself is fixed.
	}

	@Override
	public int getAndIncOpinionModifier(OpinionModifierTrigger trigger, int amount)
	{
		// There is never a modifier, so the old amount reported is 0 and nothing is added.
		return 0;
	}

	@Override
	public int getOpinionModifier(OpinionModifierTrigger trigger)
	{
		return 0;
	}

	@Override
	public void shrinkOpinionModifier(OpinionModifierTrigger trigger, int amount)
	{
		// A faction's opinion of itself is fixed.
	}

	@Override
	public Collection<Treaty> getActiveTreaties()
	{
		return Collections.emptyList();
	}

	@Override
	public Collection<PossibleTreaty> getPossibleTreaties()
	{
		return Collections.emptyList();
	}

	@Override
	public Treaty getActiveTreaty(TreatyType type)
	{
		return null;
	}

	@Override
	public boolean isPossibleTreaty(TreatyType type)
	{
		return false;
	}

	/**
	 * No faction makes a treaty with itself.
	 */
	@Override
	public boolean addActiveTreaty(Treaty treaty)
	{
		return false;
	}

	@Override
	public boolean removeActiveTreaty(TreatyType type)
	{
		return false;
	}

	@Override
	public boolean addPossibleTreaty(PossibleTreaty treaty)
	{
		return false;
	}

	@Override
	public boolean removePossibleTreaty(TreatyType type)
	{
		return false;
	}

	@Override
	public boolean isActiveTreaty(TreatyType type)
	{
		return false;
	}

	@Override
	public RelationSummary getRelationSummary()
	{
		// Always gives Allied, not hostile and opinion 100.
		return new RelationSummary(this, getAttitude(), isHostile(), getOpinion());
	}

	@Override
	public PossibleTreaty getPossibleTreaty(TreatyType type)
	{
		return null;
	}

	@Override
	public OpinionValue getOpinionValue()
	{
		return OPINION;
	}

	@Override
	public int getInfluence()
	{
		return influence;
	}

	/**
	 * Kept within 0..65535, as for any other relation.
	 */
	@Override
	public void incrementInfluence(int delta)
	{
		ReentrantLock lock = BigLock.getLock();
		lock.lock();
		try {
			int oldInfluence = influence;
			// For example, 65000 + 1000 gives 65535, and 100 - 500 gives 0.
			influence = Math.max(0, Math.min(65535, influence + delta));
			// Listeners hear only of real changes, so a delta that is wholly clamped away fires
			// nothing.
			if (influence != oldInfluence)
				for (FactionRelationListener listener : listeners)
					listener.influenceUpdated(this, oldInfluence, influence);
		} finally {
			lock.unlock();
		}
	}

	@Override
	public String toString()
	{
		return getClass().getName() + " [" + faction + "]";
	}
}
