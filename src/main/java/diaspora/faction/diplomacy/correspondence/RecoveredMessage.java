/*
 * Holds a saved message's fields, with the sender, fleet and system stored as UID strings, and
 * recover resolves them through a RecoveryYellowPages into a live Message. When the sender cannot
 * be found, recover returns null, so callers must handle that message. A null fleet or system UID
 * skips its lookup and leaves that reference null.
 */
package diaspora.faction.diplomacy.correspondence;

import diaspora.DiasporaContext;
import diaspora.faction.Faction;
import diaspora.game.RecoveryYellowPages;
import diaspora.solar.SolarModel;
import diaspora.solar.object.fleet.Fleet;

public class RecoveredMessage {
  private final long timestampMillans;
  private final String factionUID;
  private final String subject;
  private final String message;
  private final boolean urgent;
  private final boolean read;
  
  private final String referenceFleetUID;
  private final String referenceSolarModelUID;

  public RecoveredMessage(long timestampMillans, String factionUID, String subject, String message, boolean urgent, boolean read, String referenceFleetUID, String referenceSolarModelUID) {
    this.timestampMillans = timestampMillans;
    this.factionUID = factionUID;
    this.subject = subject;
    this.message = message;
    this.urgent = urgent;
    this.read = read;

    this.referenceFleetUID = referenceFleetUID;
    this.referenceSolarModelUID = referenceSolarModelUID;
  }

  public Message recover(final DiasporaContext context, final RecoveryYellowPages yellowPages) {
    Faction sender = yellowPages.getFaction(factionUID);
    if (sender == null) {
      return null;
    }

    Fleet fleet = null;
    if (referenceFleetUID != null) {
      fleet = yellowPages.getFleet(referenceFleetUID);
    }

    SolarModel solar = null;
    if (referenceSolarModelUID != null) {
      solar = yellowPages.getSolarModel(referenceSolarModelUID);
    }

    // The urgency and read flags carry over unchanged, so a message read before saving stays read.
    return new Message(timestampMillans, sender, subject, message, fleet, solar, urgent, read);
  }
}
