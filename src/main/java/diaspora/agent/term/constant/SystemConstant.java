package diaspora.agent.term.constant;

import diaspora.agent.term.SystemTerm;
import diaspora.agent.term.Term;
import diaspora.game.RecoveryYellowPages;
import diaspora.solar.SolarModel;

/**
 * Constant solar system. Two constants are equal when they name the same system UID, which is how
 * faction system variables are keyed. A loaded constant knows only the UID until recover finds the
 * system.
 */
public class SystemConstant extends ConstantTerm<SolarModel> implements SystemTerm {

    private String systemUID;

    public SystemConstant() {
        this(null);
    }

    /**
     * The system stays unset until recover or setValue.
     */
    public SystemConstant(final String systemUID) {
        super(null);
        this.systemUID = systemUID;
    }

    public static SystemConstant getConstant(final SolarModel system) {
        final SystemConstant constant = new SystemConstant(system == null ? null : system.getUID());
        constant.setValue(system);
        return constant;
    }

    public String getSystemUID() {
        return systemUID;
    }

    @Override
    public void recover(final RecoveryYellowPages pages) {
        // With no UID the value is kept; otherwise whatever getSolarModel returns, null included,
        // replaces it.
        if (systemUID != null) {
            setValue(pages.getSolarModel(systemUID));
        }
    }

    @Override
    public void clearVariables() {
        // Afterwards this constant equals every other system constant without a UID.
        setValue(null);
        systemUID = null;
    }

    @Override
    public Term copy() {
        final SystemConstant copy = new SystemConstant(systemUID);
        copy.setValue(getValue());
        return copy;
    }

    /**
     * Only the UID counts; the found system, and whether recover has run, do not.
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj instanceof SystemConstant) {
            final SystemConstant other = (SystemConstant) obj;
            return systemUID == null ? other.systemUID == null : systemUID.equals(other.systemUID);
        }
        return false;
    }

    /**
     * Agrees with equals: every constant without a UID hashes to 0.
     */
    @Override
    public int hashCode() {
        return systemUID == null ? 0 : systemUID.hashCode();
    }

    /**
     * Shows the system's name, or its UID while the system is not yet found.
     */
    @Override
    public String toString() {
        final SolarModel system = getValue();
        if (system != null) {
            return system.getName();
        }
        return systemUID == null ? "?" : systemUID;
    }
}
