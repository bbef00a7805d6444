package diaspora.agent.term;

import diaspora.solar.SolarModel;
import diaspora.solar.object.Orbitable;

/**
 * The value of an orbitable term: the orbitable and the system it lies in.
 */
public class OrbitableValue {

    private final SolarModel system;

    private final Orbitable orbitable;

    /**
     * Either part may be null; toString shows a missing part as "?", so both null gives "?/?".
     */
    public OrbitableValue(final SolarModel system, final Orbitable orbitable) {
        this.system = system;
        this.orbitable = orbitable;
    }

    public SolarModel getSystem() {
        return system;
    }

    public Orbitable getOrbitable() {
        return orbitable;
    }

    /**
     * For example "Sol/Sol Prime".
     */
    @Override
    public String toString() {
        return String.format("%s/%s", system == null ? "?" : system.getName(), orbitable == null ? "?" : orbitable.getName());
    }
}
