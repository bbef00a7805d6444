/*
 * Turns a system into an orbitable term for the system's primary orbitable body. The one argument
 * is a system term; evaluate resolves it and pairs the system with its primary orbitable in a new
 * OrbitableValue.
 */
package diaspora.agent.term.function.orbitable;

import diaspora.agent.Agent;
import diaspora.agent.term.OrbitableTerm;
import diaspora.agent.term.OrbitableValue;
import diaspora.agent.term.SystemTerm;
import diaspora.agent.term.Term;
import diaspora.agent.term.TermType;
import diaspora.agent.term.function.FunctionTerm;
import diaspora.solar.SolarModel;

/**
 * The primary star of a system, or its rogue planet in a system without a star.
 */
public class SystemPrimaryStar extends FunctionTerm implements OrbitableTerm {

    public SystemPrimaryStar() {
        super(new Term[1]);
    }

    /**
     * Builds the term with its system argument already in place rather than an empty slot.
     */
    public SystemPrimaryStar(final SystemTerm system) {
        super(new Term[] { system });
    }

    @Override
    public String getName() {
        return "SystemPrimaryStar";
    }

    @Override
    public TermType getTermType(final int index) {
        return index >= 0 && index < 1 ? TermType.System : null;
    }

    @Override
    public OrbitableValue evaluate(final Agent agent) {
        final SystemTerm systemTerm = getTerm(0, SystemTerm.class);
        final SolarModel system = systemTerm == null ? null : systemTerm.evaluate(agent);
        // The result is null when there is no system or the system has no primary orbitable, so
        // the OrbitableValue built here never holds a null body.
        if (system == null || system.getPrimaryOrbitable() == null) {
            return null;
        }
        return new OrbitableValue(system, system.getPrimaryOrbitable());
    }
}
