/*
 * Receives the manager's alliances as one image, then each alliance added or removed;
 * AlliancesView implements it to fill a table.
 */
package diaspora.alliance;

import java.util.Collection;

public interface AllianceManagerListener {

  public void allianceImage(AllianceManager allianceManager, Collection<Alliance> image);

  public void allianceAdded(AllianceManager allianceManager, Alliance alliance);

  public void allianceRemoved(AllianceManager allianceManager, Alliance alliance);
}
