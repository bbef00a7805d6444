/*
 * Immutable pairing of a faction and a claim time; SolarSovereigntyView turns each claim into one
 * table row.
 */
package diaspora.solar;

import diaspora.faction.Faction;

public class SovereigntyClaim {

  private final Faction faction;
  private final long timeInMillans;

  public SovereigntyClaim(Faction faction, long timeInMillans) {
    this.faction = faction;
    this.timeInMillans = timeInMillans;
  }

  public Faction getFaction() {
    return faction;
  }

  public long getTimeInMillans() {
    return timeInMillans;
  }
}
