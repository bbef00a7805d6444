package diaspora.agent.term.constant;

import diaspora.agent.term.OrbitableTerm;
import diaspora.agent.term.OrbitableValue;
import diaspora.agent.term.Term;
import diaspora.game.RecoveryYellowPages;
import diaspora.solar.SolarModel;
import diaspora.solar.object.Orbitable;
import diaspora.solar.object.SolarObject;

/**
 * Constant orbitable, named by its system and itself. A loaded constant knows only the two UIDs
 * until recover finds the system and the orbitable in it.
 */
public class OrbitableConstant extends ConstantTerm<OrbitableValue> implements OrbitableTerm {

    private String systemUID;

    private String orbitableUID;

    /**
     * The value stays unset until recover or setValue, so a new constant shows its UIDs.
     */
    public OrbitableConstant(final String systemUID, final String orbitableUID) {
        super(null);
        this.systemUID = systemUID;
        this.orbitableUID = orbitableUID;
    }

    /**
     * Builds a constant that already has its value, with the UIDs kept so a saved copy can be
     * recovered later.
     */
    public static OrbitableConstant getConstant(final SolarModel system, final Orbitable orbitable) {
        final OrbitableConstant constant = new OrbitableConstant(system == null ? null : system.getUID(), orbitable == null ? null : orbitable.getUID());
        constant.setValue(new OrbitableValue(system, orbitable));
        return constant;
    }

    public String getSystemUID() {
        return systemUID;
    }

    public String getOrbitableUID() {
        return orbitableUID;
    }

    /**
     * Leaves the value unset if the system is not found or holds no orbitable of that UID.
     */
    @Override
    public void recover(final RecoveryYellowPages pages) {
        // Both UIDs are needed; a constant missing either keeps whatever value it already has.
        if (systemUID != null && orbitableUID != null) {
            final SolarModel system = pages.getSolarModel(systemUID);
            if (system != null) {
                final SolarObject object = system.getByUID(orbitableUID);
                // A UID naming an object that is not orbitable is treated like an unknown one.
                if (object instanceof Orbitable) {
                    setValue(new OrbitableValue(system, (Orbitable) object));
                }
            }
        }
    }

    /**
     * Forgets the found value and both UIDs, so a later recover finds nothing and the constant
     * shows "?".
     */
    @Override
    public void clearVariables() {
        setValue(null);
        systemUID = null;
        orbitableUID = null;
    }

    @Override
    public Term copy() {
        final OrbitableConstant copy = new OrbitableConstant(systemUID, orbitableUID);
        // The copy shares the found value at once instead of needing its own recover.
        copy.setValue(getValue());
        return copy;
    }

    /**
     * Shows "system/orbitable", or the UIDs while they are not yet found.
     */
    @Override
    public String toString() {
        if (getValue() != null) {
            return getValue().toString();
        }
        // With no orbitable UID it shows "?", even if the system UID is known.
        return orbitableUID == null ? "?" : String.format("%s/%s", systemUID, orbitableUID);
    }
}
