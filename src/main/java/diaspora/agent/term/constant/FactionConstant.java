/*
 * Holds a faction with its UID: a loaded constant has only the UID until recover looks the faction
 * up, and clearVariables drops both for use in another game.
 */
package diaspora.agent.term.constant;

import diaspora.agent.term.FactionTerm;
import diaspora.agent.term.Term;
import diaspora.faction.Faction;
import diaspora.game.RecoveryYellowPages;

/**
 * Constant faction. A loaded constant knows only the faction's UID until recover finds the
 * faction.
 */
public class FactionConstant extends ConstantTerm<Faction> implements FactionTerm {

    /**
     * Set from the faction when one is given, so recover can find it again.
     */
    private String factionUID;

    public FactionConstant() {
        this((String) null);
    }

    public FactionConstant(final String factionUID) {
        super(null);
        this.factionUID = factionUID;
    }

    public FactionConstant(final Faction faction) {
        super(faction);
        this.factionUID = faction == null ? null : faction.getUID();
    }

    public static FactionConstant getFactionConstant(final Faction faction) {
        return new FactionConstant(faction);
    }

    public String getFactionUID() {
        return factionUID;
    }

    @Override
    public void recover(final RecoveryYellowPages pages) {
        // Without a UID the current value is kept.
        if (factionUID != null) {
            setValue(pages.getFaction(factionUID));
        }
    }

    @Override
    public void clearVariables() {
        // Both are cleared, so a later recover leaves the faction unset.
        setValue(null);
        factionUID = null;
    }

    @Override
    public Term copy() {
        final FactionConstant copy = new FactionConstant(getValue());
        // Needed for a loaded, unrecovered constant: the constructor found no faction to take a
        // UID from.
        copy.factionUID = factionUID;
        return copy;
    }

    /**
     * Shows the faction's name, or its UID while the faction is not yet found.
     */
    @Override
    public String toString() {
        final Faction faction = getValue();
        if (faction != null) {
            return faction.getName();
        }
        return factionUID == null ? "?" : factionUID;
    }
}
