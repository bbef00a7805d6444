/*
 * Holds one alliance's member factions and answers questions about them: combined threat, enemies,
 * war weariness, attitude and opinion toward an outsider, and whether a faction may join. Every
 * read or write of the members takes the shared big lock, so callers see a consistent set while
 * other threads change the world. Adding or removing a member notifies the listeners and adjusts
 * what player factions can see, or how remaining members regard a player faction that leaves.
 * Identity, ordering and hash rest only on the uid; name and colours are for display.
 */
package diaspora.alliance;

import diaspora.BigLock;
import diaspora.DiasporaContext;
import diaspora.color.GeneralColours;
import diaspora.faction.Attitude;
import diaspora.faction.Faction;
import diaspora.faction.FactionController;
import diaspora.faction.diplomacy.FactionRelation;
import diaspora.faction.diplomacy.OpinionModifierTrigger;
import diaspora.faction.diplomacy.OpinionValue;
import diaspora.game.RecoveryYellowPages;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

public class Alliance implements Comparable<Alliance> {

  private final String uid;
  private final String name;
  private final AllianceIdentifier allianceIdentifier;
  private GeneralColours allianceColours;
  /**
   * Sorted by Faction's natural order, and each faction appears at most once, which addMember
   * relies on to detect a genuinely new member.
   */
  private Set<Faction> members = new TreeSet<Faction>();
  /**
   * Copy-on-write, so a listener can be added or removed while a notification loop is running.
   */
  private final List<AllianceListener> listeners = new CopyOnWriteArrayList<AllianceListener>();
  /**
   * Set by init; removeMember needs it once a single non-player member remains.
   */
  private DiasporaContext context;

  public Alliance(String uid, final String name, GeneralColours allianceColours) {
    this.uid = uid;
    this.name = name;
    this.allianceColours = allianceColours;
    allianceIdentifier = new AllianceIdentifier(this);
  }

  public void setColours(GeneralColours colours) {
    allianceColours = colours;
  }

  public void init(DiasporaContext context) {
    this.context = context;
  }

  public void recover(RecoveryYellowPages yellowPages) {
    // no op at the moment.
  }
    
  // basic getters and utilities

  public AllianceIdentifier getAllianceIdentifier() {
    return allianceIdentifier;
  }

  public GeneralColours getAllianceColours() {
    return allianceColours;
  }

  public String getUID() {
    return uid;
  }

  public String getName() {
    return name;
  }

  // member information

  public double getThreat() {
    ReentrantLock lock = getLock();
    lock.lock();
    try {
      double result = 0;
      for (Faction f : members) {
        result += f.getThreat();
      }
      return result;
    } finally {
      lock.unlock();
    }
  }

  /**
   * True if the given faction has seen at least one member; an empty alliance gives false.
   */
  public boolean isSeen(Faction faction) {
    ReentrantLock lock = getLock();
    lock.lock();
    try {
      for (Faction f : members) {
        if (faction.hasSeen(f)) {
          return true;
        }
      }
    } finally {
      lock.unlock();
    }
    return false;
  }

  public ArrayList<Faction> getMembers() {
    ReentrantLock lock = getLock();
    lock.lock();
    try {
      // Returns a copy, so the caller can iterate it without holding the lock.
      return new ArrayList<Faction>(members);
    } finally {
      lock.unlock();
    }
  }

  public Set<Faction> getHostileFactions() {
    ReentrantLock lock = getLock();
    lock.lock();
    try {
      Set<Faction> result = new TreeSet<Faction>();
      for (Faction faction : members) {
        result.addAll(faction.getHostileFactions());
      }
      return result;
    } finally {
      lock.unlock();
    }
  }

  /**
   * getHostileFactions takes and releases the lock itself, and the enemies' threat is summed after
   * that.
   */
  public double getHostileThreat() {
    double result = 0;
    for (Faction faction : getHostileFactions()) {
      result += faction.getThreat();
    }
    return result;
  }

  public long getWarWeariness() {
    ReentrantLock lock = getLock();
    lock.lock();
    try {
      long result = 0;
      int count = 0;
      for (Faction faction : members) {
        // Averages each member's AI integer value under key 146 (default 0) with integer division;
        // e.g. 10 and 15 give 12, and an empty alliance gives 0.
        result += faction.getAIIntegerValue(146, 0);
        count++;
      }
      if (count == 0) {
        return 0;
      }
      return result / count;
    } finally {
      lock.unlock();
    }
  }

  /**
   * Check the willingness of this alliance to allow another faction to join.
   * Every member's controller must accept the faction, and the faction's threat
   * must outweigh that of the hostile factions it would bring into the alliance.
   */
  public boolean factionJoinable(Faction other) {
    ReentrantLock lock = getLock();
    lock.lock();
    try {
      // A faction already in this alliance is never joinable.
      if (other.getAlliance() == this) {
        return false;
      }
      // Only enemies that no member already has count as new; e.g. a threat of 50 against new
      // enemies of 30 and 25 leaves -5, so the join is refused.
      Set<Faction> hostileFactions = other.getHostileFactions();
      for (Faction f : members) {
        hostileFactions.removeAll(f.getHostileFactions());
        FactionController c = f.getFactionController();
        if (c != null && !c.wouldAcceptFactionInAlliance(other, this)) {
          return false;
        }
      }
      double threat = other.getThreat();
      for (Faction newEnemy : hostileFactions) {
        threat -= newEnemy.getThreat();
      }
      if (threat < 0) {
        return false;
      }
    } finally {
      lock.unlock();
    }
    return true;
  }

  public Attitude getAttitude(Faction to) {
    ReentrantLock lock = getLock();
    lock.lock();
    try {
      // Members see their own alliance as Allied; any other faction is Hostile if it is hostile
      // towards any member, and Neutral otherwise.
      if (to.getAlliance() == this) {
        return Attitude.Allied;
      }
      for (Faction f : members) {
        if (to.isHostileTowards(f)) {
          return Attitude.Hostile;
        }
      }
    } finally {
      lock.unlock();
    }
    return Attitude.Neutral;
  }

  public OpinionValue getOpinionValue(Faction to) {
    ReentrantLock lock = getLock();
    lock.lock();
    try {
      int val = 0;
      int count = 0;
      for (Faction f : members) {
        // A member's view of itself is left out, and with no other members the opinion is 0.
        if (f != to) {
          val += f.getRelationTo(to).getOpinion();
          count++;
        }
      }
      return OpinionValue.getValue(count == 0 ? 0 : val / count);
    } finally {
      lock.unlock();
    }
  }

  public int getMemberCount() {
    ReentrantLock lock = getLock();
    lock.lock();
    try {
      return members.size();
    } finally {
      lock.unlock();
    }
  }

  public boolean isMember(Faction faction) {
    ReentrantLock lock = getLock();
    lock.lock();
    try {
      return members.contains(faction);
    } finally {
      lock.unlock();
    }
  }

  // membership management

  public void addMember(Faction faction) {
    ReentrantLock lock = getLock();
    lock.lock();
    try {
      // add returns false for an existing member, so adding one again sends no events and changes
      // no visibility.
      if (members.add(faction)) {
        for (AllianceListener l : listeners) {
          l.allianceFactionAdded(this, faction);
        }
        // A joining player faction sees every member, itself included, and each member reveals its
        // systems; a joining non-player faction is seen by each player member and reveals its own
        // systems once per player member.
        if (faction.isPlayerFaction()) {
          for (Faction f : members) {
            faction.setSeen(f, true);
            f.revealSystems();
          }
        }
        else {
          for (Faction f : members) {
            if (f.isPlayerFaction()) {
              f.setSeen(faction, true);
              faction.revealSystems();
            }
          }
        }
      }
    } finally {
      lock.unlock();
    }
  }

  public boolean removeMember(Faction faction) {
    ReentrantLock lock = getLock();
    lock.lock();
    try {
      if (!members.remove(faction)) {
        return false;
      }
      for (AllianceListener l : listeners) {
        l.allianceFactionRemoved(this, faction);
      }
      // Each remaining member's relation to a departing player faction gets an AllianceLeave
      // modifier of -20 and an Alliance modifier of 0.
      if (faction.isPlayerFaction()) {
        for (Faction f : members) {
          FactionRelation relation = f.getRelationTo(faction);
          relation.setOpinionModifier(OpinionModifierTrigger.AllianceLeave, -20);
          relation.setOpinionModifier(OpinionModifierTrigger.Alliance, 0);
        }
      }
      // A player faction left alone keeps its single-member alliance.
      if (members.size() == 1) {
        final Faction member = members.iterator().next();
        if (!member.isPlayerFaction()) {
          // the last remaining member leaves later, on the task manager
          context.getTaskManager().execute(new Runnable() {

            @Override
            public void run() {
              member.setAlliance(null);
            }
          });
        }
      }
    } finally {
      lock.unlock();
    }
    return true;
  }

  public void addAllianceListener(AllianceListener l) {
    ReentrantLock lock = getLock();
    lock.lock();
    try {
      listeners.add(l);
      // A new listener first gets a snapshot of the members, and holding the lock across the add
      // and the snapshot means no membership change falls between them.
      l.allianceFactionImage(this, getMembers());
    } finally {
      lock.unlock();
    }
  }

  public void removeAllianceListener(AllianceListener l) {
    ReentrantLock lock = getLock();
    lock.lock();
    try {
      listeners.remove(l);
    } finally {
      lock.unlock();
    }
  }

  private ReentrantLock getLock() {
    return BigLock.getLock();
  }
  
  @Override
  public String toString() {
    return name;
  }

  /**
   * hashCode, equals and compareTo all use only the uid, so two instances with the same uid act as
   * one in sets and maps.
   */
  @Override
  public int hashCode() {
    return uid.hashCode();
  }

  @Override
  public int compareTo(Alliance o) {
    if (this == o) {
      return 0;
    }
    return uid.compareTo(o.uid);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj instanceof Alliance) {
      Alliance other = (Alliance) obj;
      return uid.equals(other.uid);
    }
    return false;
  }
}
