/*
 * Receives an alliance's membership: first a full snapshot when registered, then each faction
 * added or removed.
 */
package diaspora.alliance;

import diaspora.faction.Faction;

import java.util.Collection;

public interface AllianceListener {

  public void allianceFactionImage(Alliance alliance, Collection<Faction> factions);

  public void allianceFactionAdded(Alliance alliance, Faction faction);

  public void allianceFactionRemoved(Alliance alliance, Faction faction);
}
