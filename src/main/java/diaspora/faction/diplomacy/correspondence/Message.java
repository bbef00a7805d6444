/*
 * Holds one diplomatic message: a fixed timestamp, sender, subject, body text and urgency flag,
 * plus a mutable read flag and optional fleet and system references. The two shorter constructors
 * delegate to the full one with read set to false, and the first passes no references. Equality is
 * identity and ordering uses the timestamp alone, so two distinct messages with the same time
 * compare as 0 yet are not equal.
 */
package diaspora.faction.diplomacy.correspondence;

import diaspora.faction.Faction;
import diaspora.solar.SolarModel;
import diaspora.solar.object.fleet.Fleet;

public class Message implements Comparable<Message>{
  private final long timestampMillans;
  private final Faction sender;
  private final String subject;
  private final String message;
  private final boolean urgent;

  /**
   * Starts false unless the full constructor is given true, as when a saved message is restored.
   */
  private boolean read = false;
  
  private Fleet referenceFleet;
  private SolarModel referenceSolarModel;

  public Message(final long timestampMillans, final Faction sender, final String subject, final String message, final boolean urgent) {
    this(timestampMillans, sender, subject, message, null, null, urgent, false);
  }

  public Message(final long timestampMillans, final Faction sender, final String subject, final String message, Fleet referenceFleet, SolarModel referenceSolarModel, final boolean urgent) {
    this(timestampMillans, sender, subject, message, referenceFleet, referenceSolarModel, urgent, false);
  }

  public Message(final long timestampMillans, final Faction sender, final String subject, final String message, Fleet referenceFleet, SolarModel referenceSolarModel, final boolean urgent, final boolean read) {
    this.timestampMillans = timestampMillans;
    this.sender = sender;
    this.subject = subject;
    this.message = message;
    this.referenceFleet = referenceFleet;
    this.referenceSolarModel = referenceSolarModel;
    this.urgent = urgent;
    this.read = read;
  }

  public long getTimestampMillans() {
    return timestampMillans;
  }

  public Faction getSender() {
    return sender;
  }
  
  public String getSubject() {
    return subject;
  }
  
  public String getMessage() {
    return message;
  }
  
  public boolean isUrgent() {
    return urgent;
  }
  
  public boolean isRead() {
    return read;
  }
  
  public void setRead(boolean read) {
    this.read = read;
  }

  /**
   * hashCode is inherited from Object, which agrees with this identity equality.
   */
  @Override
  public boolean equals(Object other) {
    if (other == this) {
      return true;
    } else {
      return false;
    }
  }

  public void setReferenceFleet(Fleet referenceFleet) {
    this.referenceFleet = referenceFleet;
  }

  public Fleet getReferenceFleet() {
    return referenceFleet;
  }

  public void setReferenceSolarModel(SolarModel referenceSolarModel) {
    this.referenceSolarModel = referenceSolarModel;
  }

  public SolarModel getReferenceSolarModel() {
    return referenceSolarModel;
  }
  
  /**
   * An explicit system wins over the fleet's system; the fleet's system is read on every call
   * rather than stored, so the result can change when the fleet's system does.
   */
  public SolarModel getReferenceLocation() {
    if (referenceSolarModel != null) {
      return referenceSolarModel;
    }
    
    if (referenceFleet != null) {
      return referenceFleet.getSolarModel();
    }
    
    return null;
  }

  @Override
  public int compareTo(Message other) {
    // Long.compare avoids the overflow that subtracting timestamps could cause; for example, 100
    // against 250 gives a negative result, so the older message sorts first.
    return Long.compare(timestampMillans, other.timestampMillans);
  }
}
