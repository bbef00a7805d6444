/*
 * Registry of alliances looked up by uid, with listeners told of additions and removals. New
 * alliances are created either with no arguments or with a given name and colours. init and
 * recover set it up from the game context and saved state.
 */
package diaspora.alliance;

import diaspora.DiasporaContext;
import diaspora.color.GeneralColours;
import diaspora.game.GeneralProgressDialog;
import diaspora.game.RecoveryYellowPages;

import java.util.Collection;

public interface AllianceManager {

  public void init(DiasporaContext context);
  
  public void recover(RecoveryYellowPages yellowPages, GeneralProgressDialog dialog);

  public void addAlliance(Alliance alliance);

  public void removeAlliance(Alliance alliance);

  public Collection<Alliance> getAlliances();

  public Alliance getAllianceByUID(String uid);

  public void addAllianceManagerListener(AllianceManagerListener l);

  public void removeAllianceManagerListener(AllianceManagerListener l);

  public Alliance createNewAlliance();

  public Alliance createNewAlliance(String name, GeneralColours colours);
}
