/*
 * Tracks one faction's standing toward another. It keeps a bit-flag word where bit 1 marks the
 * target as seen, opinion modifiers keyed by trigger whose sum gives the cached opinion, an
 * influence score held in 0..65535, and active and possible treaties keyed by type. init must run
 * before any method that reads the context, owner or target. tick decays the modifiers and, once
 * the target is seen, moves influence from opinion and relative threat. Opinion, treaty and
 * influence changes run under the shared BigLock lock and push snapshots or old/new values to
 * registered listeners. A new listener first gets full images of the current state.
 */
package diaspora.faction.diplomacy;

import diaspora.BigLock;
import diaspora.DiasporaContext;
import diaspora.faction.Attitude;
import diaspora.faction.Faction;
import diaspora.faction.diplomacy.correspondence.Message;
import diaspora.solar.SolarModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Relationship between Factions
 * 
 */
public class DefaultFactionRelation implements FactionRelation
{
  /**
   * At most one modifier per trigger; each mutating method keeps the cached opinion equal to the
   * sum of these values by applying the change in a modifier's value.
   */
  private final EnumMap<OpinionModifierTrigger, OpinionModifier>              opinionModifiers = new EnumMap<OpinionModifierTrigger, OpinionModifier>(
                                                                                                   OpinionModifierTrigger.class);
  /**
   * Bit 1 is the seen flag; any other bits given to the constructor are kept and returned by
   * getFlags.
   */
  private int                                                                 flags;
  /**
   * Copy-on-write iteration runs over a snapshot, so a listener that adds or removes listeners
   * inside a callback does not disturb the notification loop.
   */
  private final CopyOnWriteArrayList<FactionRelationListener> listeners        = new CopyOnWriteArrayList<FactionRelationListener>();
  /**
   * Null until init is called.
   */
  private DiasporaContext                                                     context;
  private Faction                                                             owner;
  private Faction                                                             target;
  private OpinionValue                                                        opinion;
  /**
   * incrementInfluence keeps this within 0..65535; the constructor stores its argument as given.
   */
  private int                                                                 influence;
  private final EnumMap<TreatyType, Treaty>                                   activeTreaties   = new EnumMap<TreatyType, Treaty>(
                                                                                                   TreatyType.class);
  private final EnumMap<TreatyType, PossibleTreaty>                           possibleTreaties = new EnumMap<TreatyType, PossibleTreaty>(
                                                                                                   TreatyType.class);

  /**
   * Initialized the instance
   */
  public DefaultFactionRelation()
  {
    // No flags, zero influence and no modifiers or treaties, so the opinion starts from a sum of
    // 0.
    this(0, 0, new LinkedList<OpinionModifier>(), new LinkedList<Treaty>(), new LinkedList<PossibleTreaty>());
  }

  /**
   * Initialized the instance
   * 
   * @param flags
   *          defines settings
   * @param influence
   *          by the owner over the target Faction
   * @param modifiers
   *          on the opinion
   * @param treaties
   *          that are active
   * @param possible
   *          treaties
   */
  public DefaultFactionRelation(int flags, int influence, Collection<OpinionModifier> modifiers, Collection<Treaty> treaties,
                                Collection<PossibleTreaty> possible)
  {
    this.flags = flags;
    this.influence = influence;
    // The starting opinion is the sum of the supplied modifier values.
    int total = 0;
    for (OpinionModifier modifier : modifiers) {
      opinionModifiers.put(modifier.getTrigger(), modifier);
      total += modifier.getModifier();
    }
    for (Treaty treaty : treaties)
      activeTreaties.put(treaty.getType(), treaty);
    for (PossibleTreaty treaty : possible)
      possibleTreaties.put(treaty.getType(), treaty);
    opinion = OpinionValue.getValue(total);
  }

  /**
   * Must be called before setSeen, tick, getAttitude or the treaty getters, because those use the
   * context, owner or target.
   */
  @Override
  public void init(DiasporaContext context, Faction owner, Faction target)
  {
    this.context = context;
    this.owner = owner;
    this.target = target;
  }

  /**
   * The checks run in order of precedence. A target at war that is also in the owner's alliance
   * reports Hostile, and an unseen target reports Unseen whatever its treaties are.
   */
  @Override
  public Attitude getAttitude()
  {
    if (!isSeen())
      return Attitude.Unseen;
    if (isHostile())
      return Attitude.Hostile;
    if (isAllied())
      return Attitude.Allied;
    if (isNonAggressionPact())
      return Attitude.Neutral;
    return Attitude.Unregulated;
  }

  @Override
  public int getFlags()
  {
    return flags;
  }

  private void setFlag(int flag)
  {
    flags |= flag;
  }

  private void clearFlag(int flag)
  {
    flags &= ~flag;
  }

  /**
   * Returns true only when the bit actually changes, so setSeen tells callers whether visibility
   * moved.
   */
  private boolean updateFlag(int flag, boolean value)
  {
    // only make changes if it's different
    if (value != checkFlag(flag)) {
      // set / clear the flag
      if (value)
        setFlag(flag);
      else
        clearFlag(flag);
      return true;
    }
    return false;
  }

  private boolean checkFlag(int flag)
  {
    return (flags & flag) != 0;
  }

  /**
   * Builds an HTML body listing the treaties the target offers the owner. These are read from the
   * target's relation back to the owner, and that read can change the reverse relation's War and
   * Armistice entries. War is excluded, and the EnumSet drops duplicates and keeps enum order.
   */
  private String getFactionDiscoveryMessageBody()
  {
    StringBuilder builder = new StringBuilder(target.getFullName(true) + " " + target.getPresentPerfectTense() + " been discovered.");
    Set<TreatyType> offered = EnumSet.noneOf(TreatyType.class);
    for (PossibleTreaty treaty : target.getRelationTo(owner).getPossibleTreaties())
      if (treaty.getType() != TreatyType.War)
        offered.add(treaty.getType());
    if (offered.size() > 0) {
      builder.append("<p>The following treaties are offered:<ul>");
      for (TreatyType type : offered)
        builder.append("<li>").append(type.toString()).append("</li>");
      builder.append("</ul>");
    }
    return builder.toString();
  }

  /**
   * The discovery message is built before the flag is updated, so checkFlag(1) still shows the old
   * state. Only the first unseen-to-seen change for a player owner and a diplomatic target
   * produces a message.
   */
  @Override
  public boolean setSeen(boolean seen)
  {
    // flag 1 marks the target as seen
    if (owner.isPlayerFaction() && seen && !checkFlag(1) && target.getGroup().isDiplomatic())
      owner.addMessage(new Message(context.getClock().getTimeInMillans(), target, "Faction Discovered",
        getFactionDiscoveryMessageBody(), false));
    return updateFlag(1, seen);
  }

  /**
   * Same as the other setSeen, but the discovery message also carries the solar model where the
   * target was seen.
   */
  @Override
  public boolean setSeen(boolean seen, SolarModel model)
  {
    if (owner.isPlayerFaction() && seen && !checkFlag(1) && target.getGroup().isDiplomatic())
      owner.addMessage(new Message(context.getClock().getTimeInMillans(), target, "Faction Discovered",
        getFactionDiscoveryMessageBody(), null, model, false));
    return updateFlag(1, seen);
  }

  @Override
  public boolean isSeen()
  {
    return checkFlag(1);
  }

  @Override
  public boolean isHostile()
  {
    return isActiveTreaty(TreatyType.War);
  }

  @Override
  public boolean isAllied()
  {
    // The null check keeps two factions that are both outside any alliance from counting as
    // allied.
    return owner.getAlliance() != null && owner.getAlliance() == target.getAlliance();
  }

  @Override
  public boolean isNonAggressionPact()
  {
    return isActiveTreaty(TreatyType.NonAggressionPact);
  }

  @Override
  public Collection<OpinionModifier> getOpinionModifiers()
  {
    // Returns the map's live values view, so later changes show through it.
    return opinionModifiers.values();
  }

  @Override
  public Faction getOwner()
  {
    return owner;
  }

  @Override
  public Faction getTarget()
  {
    return target;
  }

  /**
   * Holding the lock keeps the three images from mixing with a concurrent change.
   * getPossibleTreaties inside may add War or drop an Armistice before the image is sent.
   */
  @Override
  public void addFactionRelationListener(FactionRelationListener listener)
  {
    ReentrantLock lock = getLock();
    lock.lock();
    try {
      listeners.add(listener);
      listener.opinionModifierImage(this, getOpinionModifierImage());
      listener.treatyImage(this, getActiveTreaties(), getPossibleTreaties());
      listener.influenceImage(this, getInfluence());
    } finally {
      lock.unlock();
    }
  }

  /**
   * A copy, so listeners get a list that later modifier changes do not alter; the reentrant lock
   * lets already-locked callers use it.
   */
  private Collection<OpinionModifier> getOpinionModifierImage()
  {
    ReentrantLock lock = getLock();
    lock.lock();
    try {
      return new ArrayList<OpinionModifier>(opinionModifiers.values());
    } finally {
      lock.unlock();
    }
  }

  @Override
  public void removeFactionRelationListener(FactionRelationListener listener)
  {
    ReentrantLock lock = getLock();
    lock.lock();
    try {
      listeners.remove(listener);
    } finally {
      lock.unlock();
    }
  }

  /**
   * Every relation shares one global lock. Reentrancy lets locked methods call other locked
   * methods such as getActiveTreaties.
   */
  private ReentrantLock getLock()
  {
    return BigLock.getLock();
  }

  /**
   * Runs from tick under the lock. Each modifier decays to a new value. A value of 0 drops the
   * entry, and any drop or change marks the opinion as changed. For example, modifiers 10 and 3
   * that decay to 8 and 0 leave one entry and an opinion of 8.
   */
  private void tickOpinion()
  {
    boolean changed = false;
    int oldOpinion = opinion.getOpinion();
    int sum = 0;
    // An explicit iterator is needed so entries can be removed during the loop.
    Iterator<Map.Entry<OpinionModifierTrigger, OpinionModifier>> iterator = opinionModifiers.entrySet().iterator();
    long timeInMillans = context.getClock().getTimeInMillans();
    while (iterator.hasNext()) {
      OpinionModifier value = iterator.next().getValue();
      int modifier = value.getModifier();
      int decay = value.decay(timeInMillans);
      if (decay == 0) {
        changed = true;
        iterator.remove();
      }
      else if (decay != modifier)
        changed = true;
      sum += decay;
    }
    opinion = OpinionValue.getValue(sum);
    if (changed && listeners.size() > 0) {
      Collection<OpinionModifier> opinionModifierImage = getOpinionModifierImage();
      for (FactionRelationListener listener : listeners)
        listener.opinionModifierUpdated(this, opinionModifierImage, oldOpinion, opinion.getOpinion());
    }
  }

  /**
   * Sentiment is the opinion plus 20, and magnitude is sentiment squared times the AI influence
   * setting. Factor is min(1, sqrt(targetThreat/threat)), or 1 when the owner's threat is not
   * positive. For example, opinion -10, setting 0.1, threats 4 and 1 give sentiment 10, magnitude
   * 10 and factor 0.5, so influence rises by 1 + (int)2.5 = 3. Opinion -25 gives sentiment -5,
   * magnitude 2.5 and a drop of 1 + (int)(2.5/0.5) = 6. Sentiment 0 leaves influence unchanged.
   */
  private void tickInfluence()
  {
    int sentiment = opinion.getOpinion() + 20;
    int oldInfluence = influence;
    double threat = owner.getThreat();
    double targetThreat = target.getThreat();
    double factor;
    if (threat <= 0.)
      factor = 1.0;
    else
      factor = Math.min(1.0, Math.sqrt(targetThreat / threat));
    double magnitude = (sentiment * sentiment) * context.getSettingsManager().getAIInfluenceFactor();
    if (sentiment > 0)
      incrementInfluence(1 + (int) ((magnitude * factor) / 2.));
    else if (sentiment < 0)
      incrementInfluence(-1 - (int) (magnitude / factor));
    if (influence != oldInfluence && listeners.size() > 0)
      for (FactionRelationListener listener : listeners)
        listener.influenceUpdated(this, oldInfluence, influence);
  }

  /**
   * Opinion is updated first so the influence step uses the decayed opinion. Influence only moves
   * once the target has been seen.
   */
  @Override
  public void tick()
  {
    ReentrantLock lock = getLock();
    lock.lock();
    try {
      tickOpinion();
      if (isSeen())
        tickInfluence();
    } finally {
      lock.unlock();
    }
  }

  @Override
  public int getOpinion()
  {
    ReentrantLock lock = getLock();
    lock.lock();
    try {
      return opinion.getOpinion();
    } finally {
      lock.unlock();
    }
  }

  @Override
  public OpinionDescriptor getOpinionDescriptor()
  {
    ReentrantLock lock = getLock();
    lock.lock();
    try {
      return opinion.getDescriptor();
    } finally {
      lock.unlock();
    }
  }

  /**
   * Replaces a trigger's value and adjusts the opinion by the change rather than summing all
   * modifiers again. For example, an existing 5 set to 2 lowers the opinion by 3. A requested
   * amount of 0 drops the entry, and 0 for a missing trigger does nothing.
   */
  @Override
  public void setOpinionModifier(OpinionModifierTrigger trigger, int amount)
  {
    ReentrantLock lock = getLock();
    lock.lock();
    try {
      int oldOpinion = opinion.getOpinion();
      int newOpinion = oldOpinion;
      long timeInMillans = context.getClock().getTimeInMillans();
      OpinionModifier modifier = opinionModifiers.get(trigger);
      if (modifier != null) {
        int previous = modifier.getModifier();
        int updated = modifier.set(amount, timeInMillans);
        if (amount == 0)
          opinionModifiers.remove(trigger);
        newOpinion += updated - previous;
      }
      else if (amount != 0) {
        OpinionModifier created = new OpinionModifier(trigger, amount, timeInMillans);
        opinionModifiers.put(trigger, created);
        // Adds the value the new modifier reports, not the raw requested amount.
        newOpinion += created.getModifier();
      }
      // Listeners hear only about a net change in opinion, not about a modifier change that leaves
      // the sum the same.
      if (newOpinion != oldOpinion) {
        opinion = OpinionValue.getValue(newOpinion);
        if (listeners.size() > 0) {
          Collection<OpinionModifier> opinionModifierImage = getOpinionModifierImage();
          for (FactionRelationListener listener : listeners)
            listener.opinionModifierUpdated(this, opinionModifierImage, oldOpinion, newOpinion);
        }
      }
    } finally {
      lock.unlock();
    }
  }

  @Override
  public void incrementOpinionModifier(OpinionModifierTrigger trigger, int amount)
  {
    getAndIncOpinionModifier(trigger, amount);
  }

  /**
   * Returns the trigger's value before the change, or 0 if it had none. The entry is dropped when
   * the incremented value is 0, and the opinion moves by the new value minus the old one.
   */
  @Override
  public int getAndIncOpinionModifier(OpinionModifierTrigger trigger, int amount)
  {
    ReentrantLock lock = getLock();
    lock.lock();
    try {
      int oldOpinion = opinion.getOpinion();
      int newOpinion = oldOpinion;
      int previous = 0;
      long timeInMillans = context.getClock().getTimeInMillans();
      OpinionModifier modifier = opinionModifiers.get(trigger);
      if (modifier != null) {
        previous = modifier.getModifier();
        int increment = modifier.increment(amount, timeInMillans);
        if (increment == 0)
          opinionModifiers.remove(trigger);
        newOpinion += increment - previous;
      }
      else if (amount != 0) {
        OpinionModifier created = new OpinionModifier(trigger, amount, timeInMillans);
        opinionModifiers.put(trigger, created);
        newOpinion += created.getModifier();
      }
      if (newOpinion != oldOpinion) {
        opinion = OpinionValue.getValue(newOpinion);
        if (listeners.size() > 0) {
          Collection<OpinionModifier> opinionModifierImage = getOpinionModifierImage();
          for (FactionRelationListener listener : listeners)
            listener.opinionModifierUpdated(this, opinionModifierImage, oldOpinion, newOpinion);
        }
      }
      return previous;
    } finally {
      lock.unlock();
    }
  }

  /**
   * A trigger with no modifier reads as 0.
   */
  @Override
  public int getOpinionModifier(OpinionModifierTrigger trigger)
  {
    ReentrantLock lock = getLock();
    lock.lock();
    try {
      OpinionModifier modifier = opinionModifiers.get(trigger);
      return modifier == null ? 0 : modifier.getModifier();
    } finally {
      lock.unlock();
    }
  }

  /**
   * Acts only on an existing modifier; shrinking an absent trigger creates nothing and notifies no
   * one.
   */
  @Override
  public void shrinkOpinionModifier(OpinionModifierTrigger trigger, int amount)
  {
    ReentrantLock lock = getLock();
    lock.lock();
    try {
      int oldOpinion = opinion.getOpinion();
      int newOpinion = oldOpinion;
      long timeInMillans = context.getClock().getTimeInMillans();
      OpinionModifier modifier = opinionModifiers.get(trigger);
      if (modifier != null) {
        int previous = modifier.getModifier();
        int shrink = modifier.shrink(amount, timeInMillans);
        if (shrink == 0)
          opinionModifiers.remove(trigger);
        newOpinion += shrink - previous;
      }
      if (newOpinion != oldOpinion) {
        opinion = OpinionValue.getValue(newOpinion);
        if (listeners.size() > 0) {
          Collection<OpinionModifier> opinionModifierImage = getOpinionModifierImage();
          for (FactionRelationListener listener : listeners)
            listener.opinionModifierUpdated(this, opinionModifierImage, oldOpinion, newOpinion);
        }
      }
    } finally {
      lock.unlock();
    }
  }

  /**
   * A copy, so callers can keep or iterate it without holding the lock.
   */
  @Override
  public Collection<Treaty> getActiveTreaties()
  {
    ReentrantLock lock = getLock();
    lock.lock();
    try {
      return new ArrayList<Treaty>(activeTreaties.values());
    } finally {
      lock.unlock();
    }
  }

  /**
   * Keeps War in the possible treaties in step with hostility. When the owner is already hostile,
   * War stops being offered and any Armistice ends. Otherwise War is offered unless an Armistice
   * is active. These changes notify no listeners, and they run whenever the possible treaties are
   * read.
   */
  private void embellishPossibleTreaties()
  {
    // if we're already hostile, war can't be declared again
    if (owner.isHostileTowards(target)) {
      possibleTreaties.remove(TreatyType.War);
      // hostility ends any armistice
      activeTreaties.remove(TreatyType.Armistice);
    }
    // if there's no armistice in force we can declare war
    else if (!isActiveTreaty(TreatyType.Armistice))
      possibleTreaties.put(TreatyType.War, new PossibleTreaty(TreatyType.War));
  }

  /**
   * Reading runs embellishPossibleTreaties first, so this getter can change state; the result is a
   * copy.
   */
  @Override
  public Collection<PossibleTreaty> getPossibleTreaties()
  {
    ReentrantLock lock = getLock();
    lock.lock();
    try {
      // clean up possible treaties before returning
      embellishPossibleTreaties();
      return new ArrayList<PossibleTreaty>(possibleTreaties.values());
    } finally {
      lock.unlock();
    }
  }

  @Override
  public Treaty getActiveTreaty(TreatyType type)
  {
    ReentrantLock lock = getLock();
    lock.lock();
    try {
      return activeTreaties.get(type);
    } finally {
      lock.unlock();
    }
  }

  /**
   * Also runs embellishPossibleTreaties, so a War entry may appear or disappear before the lookup.
   */
  @Override
  public boolean isPossibleTreaty(TreatyType type)
  {
    ReentrantLock lock = getLock();
    lock.lock();
    try {
      // clean up possible treaties before returning
      embellishPossibleTreaties();
      return possibleTreaties.containsKey(type);
    } finally {
      lock.unlock();
    }
  }

  /**
   * A type that is already active is rejected. Otherwise the treaty moves from possible to active.
   */
  @Override
  public boolean addActiveTreaty(Treaty treaty)
  {
    ReentrantLock lock = getLock();
    lock.lock();
    try {
      // if it's already active, bail
      if (activeTreaties.containsKey(treaty.getType()))
        return false;

      // add to the active map, make sure it's no longer considered a possible
      possibleTreaties.remove(treaty.getType());
      activeTreaties.put(treaty.getType(), treaty);

      // if there are listeners, inform them
      if (listeners.size() > 0) {
        // These locals hide the fields and hold snapshot copies; the possible list again passes
        // through embellishPossibleTreaties.
        Collection<Treaty> activeTreaties = getActiveTreaties();
        Collection<PossibleTreaty> possibleTreaties = getPossibleTreaties();
        for (FactionRelationListener listener : listeners)
          listener.treatyImage(this, activeTreaties, possibleTreaties);
      }
      return true;
    } finally {
      lock.unlock();
    }
  }

  /**
   * Listeners get fresh images only when a treaty of that type was actually active.
   */
  @Override
  public boolean removeActiveTreaty(TreatyType type)
  {
    ReentrantLock lock = getLock();
    lock.lock();
    try {
      Treaty treaty = activeTreaties.remove(type);
      // if it was active, inform the listeners
      if (treaty != null)
        if (listeners.size() > 0) {
          Collection<Treaty> activeTreaties = getActiveTreaties();
          Collection<PossibleTreaty> possibleTreaties = getPossibleTreaties();
          for (FactionRelationListener listener : listeners)
            listener.treatyImage(this, activeTreaties, possibleTreaties);
        }
      return treaty != null;
    } finally {
      lock.unlock();
    }
  }

  /**
   * Rejected when that type is already active or an equal possible treaty is held. A differing
   * offer of the same type replaces the old one.
   */
  @Override
  public boolean addPossibleTreaty(PossibleTreaty treaty)
  {
    ReentrantLock lock = getLock();
    lock.lock();
    try {
      // if it's already active, bail
      if (activeTreaties.containsKey(treaty.getType()))
        return false;

      // if it's not an extension / modification of a possible treaty bail
      PossibleTreaty existing = possibleTreaties.get(treaty.getType());
      if (existing != null && existing.equals(treaty))
        return false;

      // add to the possible map
      possibleTreaties.put(treaty.getType(), treaty);

      // if there are listeners, inform them
      if (listeners.size() > 0) {
        Collection<Treaty> activeTreaties = getActiveTreaties();
        Collection<PossibleTreaty> possibleTreaties = getPossibleTreaties();
        for (FactionRelationListener listener : listeners)
          listener.treatyImage(this, activeTreaties, possibleTreaties);
      }
      return true;
    } finally {
      lock.unlock();
    }
  }

  /**
   * Returns whether an offer of that type existed; listeners hear only in that case.
   */
  @Override
  public boolean removePossibleTreaty(TreatyType type)
  {
    ReentrantLock lock = getLock();
    lock.lock();
    try {
      PossibleTreaty treaty = possibleTreaties.remove(type);
      // if it was possible, inform the listeners
      if (treaty != null)
        if (listeners.size() > 0) {
          Collection<Treaty> activeTreaties = getActiveTreaties();
          Collection<PossibleTreaty> possibleTreaties = getPossibleTreaties();
          for (FactionRelationListener listener : listeners)
            listener.treatyImage(this, activeTreaties, possibleTreaties);
        }
      return treaty != null;
    } finally {
      lock.unlock();
    }
  }

  @Override
  public boolean isActiveTreaty(TreatyType type)
  {
    ReentrantLock lock = getLock();
    lock.lock();
    try {
      return activeTreaties.containsKey(type);
    } finally {
      lock.unlock();
    }
  }

  @Override
  public String toString()
  {
    return getClass().getName() + " [" + owner + ":" + target + "]";
  }

  @Override
  public RelationSummary getRelationSummary()
  {
    return new RelationSummary(this, getAttitude(), isHostile(), getOpinion());
  }

  @Override
  public PossibleTreaty getPossibleTreaty(TreatyType type)
  {
    ReentrantLock lock = getLock();
    lock.lock();
    try {
      return possibleTreaties.get(type);
    } finally {
      lock.unlock();
    }
  }

  @Override
  public OpinionValue getOpinionValue()
  {
    return opinion;
  }

  @Override
  public int getInfluence()
  {
    return influence;
  }

  /**
   * Clamps the result to 0..65535. For example, 65530 + 10 gives 65535 and 3 - 10 gives 0, and
   * listeners hear only when the clamped value differs.
   */
  @Override
  public void incrementInfluence(int delta)
  {
    ReentrantLock lock = getLock();
    lock.lock();
    try {
      int oldInfluence = influence;
      influence = Math.max(0, Math.min(65535, influence + delta));
      if (influence != oldInfluence && listeners.size() > 0)
        for (FactionRelationListener listener : listeners)
          listener.influenceUpdated(this, oldInfluence, influence);
    } finally {
      lock.unlock();
    }
  }
}
