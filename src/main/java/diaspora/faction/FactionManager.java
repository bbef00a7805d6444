/*
 * Holds the game's set of factions and looks them up by UID, with direct accessors for the player,
 * abandoned, privateer and independent factions. It also notifies FactionManagerListeners,
 * dispatches diplomatic events, adds and cancels treaties between two factions, and has an init
 * step and a recovery step that reports to a progress dialog.
 */
package diaspora.faction;

import diaspora.DiasporaContext;
import diaspora.faction.diplomacy.DiplomaticEvent;
import diaspora.faction.diplomacy.TreatyType;
import diaspora.game.GeneralProgressDialog;
import diaspora.game.RecoveryYellowPages;

import java.util.Collection;

public interface FactionManager {
    public void init(DiasporaContext context);

    /**
     * isRecovering lets callers see whether this step is in progress.
     */
    public void recover(RecoveryYellowPages yp, GeneralProgressDialog dialog);


    public void addFaction(Faction faction);

    public void removeFaction(Faction faction);

    public Collection<Faction> getFactions();

    public Faction getPlayerFaction();

    public Faction getAbandonedFaction();

    public Faction getPrivateerFaction();

    public Faction getIndependentFaction();

    public Faction getFactionByUID(String uid);

    public void addFactionManagerListener(FactionManagerListener listener);

    public void removeFactionManagerListener(FactionManagerListener listener);

    public void dispatchDiplomaticEvent(DiplomaticEvent event);

    public void addTreaty(Faction proposer, Faction other, TreatyType treatyType);

    public void cancelTreaty(Faction proposer, Faction other, TreatyType treatyType);

    public boolean isRecovering();
}
