package diaspora.faction;

import java.util.Collection;

/**
 * Callbacks for changes to a faction's set of alerts.
 */
public interface FactionAlertListener
{
    /**
     *  Notification that the alert image for the faction has changed.
     */
    void factionAlertImage(final Faction faction, final Collection<FactionAlert> alerts);

    /**
     *  Notification that an alert was added to the faction.
     */
    void factionAlertAdded(final Faction faction, final FactionAlert alert);

    /**
     *  Notification that an alert was removed from the faction.
     */
    void factionAlertRemoved(final Faction faction, final FactionAlert alert);
}
