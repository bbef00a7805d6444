/*
 * Callbacks from a FactionManager: the full collection of factions, then single additions and
 * removals.
 */
package diaspora.faction;

import java.util.Collection;

public interface FactionManagerListener {
    public void factionImage(FactionManager fm, Collection<Faction> factions);

    public void factionAdded(FactionManager fm, Faction faction);

    public void factionRemoved(FactionManager fm, Faction faction);
}
