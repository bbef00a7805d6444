/*
 * Indexes fleets both as one set and grouped by faction, and add and remove keep the two in step.
 * The fleet counter rises on every add or remove. The faction counter rises only when a faction
 * gains its first fleet or loses its last. Callers can compare a saved counter with the current
 * one to see whether anything changed. Hostility queries walk the faction map and ask the subject
 * faction whether it is hostile toward each key. The getters hand out the internal collections
 * themselves.
 */
package diaspora.solar;

import diaspora.faction.Faction;
import diaspora.solar.object.fleet.Fleet;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SolarModelFleets {

  private final Set<Fleet> fleets = new HashSet<Fleet>();
  private final Map<Faction, Set<Fleet>> factionFleets = new HashMap<Faction, Set<Fleet>>();
  /**
   * Incremented even when add or remove leaves the set unchanged, as with a duplicate add or the
   * removal of an absent fleet.
   */
  private long fleetSequenceNumber = 0;
  private long factionSequenceNumber = 0;

  public long getFleetSequenceNumber() {
    return fleetSequenceNumber;
  }

  public long getFactionSequenceNumber() {
    return factionSequenceNumber;
  }

  public Set<Faction> getFactions() {
    return factionFleets.keySet();
  }

  public void add(Fleet fleet) {
    fleets.add(fleet);
    fleetSequenceNumber++;
    // HashMap allows a null key, so fleets without a faction are grouped under null.
    Set<Fleet> current = factionFleets.get(fleet.getFaction());
    if (current == null) {
      current = new HashSet<Fleet>();
      factionFleets.put(fleet.getFaction(), current);
      factionSequenceNumber++;
    }
    current.add(fleet);
  }

  public void remove(Fleet fleet) {
    fleets.remove(fleet);
    fleetSequenceNumber++;
    // The group is looked up by the fleet's faction at removal time, so this relies on that
    // faction being the one the fleet was added under.
    Set<Fleet> fleetFaction = factionFleets.get(fleet.getFaction());
    if (fleetFaction != null) {
      fleetFaction.remove(fleet);
      // Empty groups are dropped, so getFactions lists only factions that currently have fleets.
      if (fleetFaction.size() == 0) {
        factionFleets.remove(fleet.getFaction());
        factionSequenceNumber++;
      }
    }
  }

  public Map<Faction, Set<Fleet>> getFactionFleets() {
    return factionFleets;
  }

  public boolean hasFactionFleets(Faction faction) {
    Set<Fleet> result = factionFleets.get(faction);
    return result != null && result.size() > 0;
  }

  /**
   * True when the given faction has at least one fleet without FLAG_NoHostileAlert. A faction with
   * no group, or only flagged fleets, gives false.
   */
  public boolean hasHostileAlertingFleets(Faction faction) {
    Set<Fleet> hostiles = factionFleets.get(faction);
    if (hostiles != null && hostiles.size() != 0) {
      for (Fleet fleet : hostiles) {
        if (!fleet.isFlag(Fleet.FLAG_NoHostileAlert)) {
          return true;
        }
      }
    }
    return false;
  }

  public Set<Fleet> getFactionFleets(Faction faction) {
    Set<Fleet> result = factionFleets.get(faction);
    return result != null ? result : Collections.<Fleet>emptySet();
  }

  /**
   * Returns the union of the fleets of every faction the subject is hostile toward. The result set
   * is created only on the first match, and the immutable empty set is returned when there is
   * none. The subject must not be null.
   */
  public Set<Fleet> getHostileFleets(Faction subject) {
    Set<Fleet> result = null;
    for (Map.Entry<Faction, Set<Fleet>> x : factionFleets.entrySet()) {
      if (subject.isHostileTowards(x.getKey())) {
        Set<Fleet> fleets = x.getValue();
        if (fleets.size() > 0) {
          if (result == null) {
            result = new HashSet<Fleet>();
          }
          result.addAll(x.getValue());
        }
      }
    }
    return result != null ? result : Collections.<Fleet>emptySet();
  }

  /**
   * Sums getThreat over the fleets of factions the subject is hostile toward; the result is 0 when
   * there are none.
   */
  public double getHostileThreat(Faction subject) {
    double result = 0;
    for (Map.Entry<Faction, Set<Fleet>> x : factionFleets.entrySet()) {
      if (subject.isHostileTowards(x.getKey())) {
        Set<Fleet> fleets = x.getValue();
        if (fleets.size() > 0) {
          for (Fleet fleet : x.getValue()) {
            result += fleet.getThreat();
          }
        }
      }
    }
    return result;
  }

  public boolean hasHostileFleets(Faction subject) {
    for (Map.Entry<Faction, Set<Fleet>> x : factionFleets.entrySet()) {
      if (subject.isHostileTowards(x.getKey())) {
        Set<Fleet> fleets = x.getValue();
        if (fleets.size() > 0) {
          return true;
        }
      }
    }
    return false;
  }

  public Set<Fleet> getFleets() {
    return fleets;
  }

  public boolean hasFleets() {
    return fleets.size() > 0;
  }

  public int size() {
    return fleets.size();
  }
}
