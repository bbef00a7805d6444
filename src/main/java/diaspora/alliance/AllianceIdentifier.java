/*
 * Wraps an alliance as a display value: equality means the same wrapped alliance object, while
 * sorting and text use its name. Name and colours are read through on each call, so later colour
 * changes show up.
 */
package diaspora.alliance;

import diaspora.color.GeneralColours;

public class AllianceIdentifier implements Comparable<AllianceIdentifier> {

  private final Alliance alliance;

  public AllianceIdentifier(Alliance alliance) {
    this.alliance = alliance;
  }

  public String getName() {
    return alliance.getName();
  }

  public GeneralColours getAllianceColours() {
    return alliance.getAllianceColours();
  }

  @Override
  public boolean equals(Object obj) {
    if (obj instanceof AllianceIdentifier) {
      return alliance == ((AllianceIdentifier) obj).alliance;
    }
    return false;
  }

  @Override
  public int compareTo(AllianceIdentifier o) {
    return getName().compareTo(o.getName());
  }

  @Override
  public String toString() {
    return getName();
  }
}
