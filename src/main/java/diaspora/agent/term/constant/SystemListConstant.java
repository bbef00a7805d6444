package diaspora.agent.term.constant;

import diaspora.agent.Agent;
import diaspora.agent.term.SystemList;
import diaspora.agent.term.SystemListTerm;
import diaspora.agent.term.SystemTerm;
import diaspora.agent.term.Term;
import diaspora.game.RecoveryYellowPages;

import java.util.List;

/**
 * Constant list of systems, such as the systems a service is offered in. Its entries are system
 * constants, or local system constants standing for the agent's own system.
 */
public class SystemListConstant extends ConstantTerm<SystemList> implements SystemListTerm {

    /**
     * Marks a local system entry in a saved list.
     */
    private static final String LOCAL = "local";

    /**
     * An empty list.
     */
    public SystemListConstant() {
        // Starts with a list rather than null, so entries can be added without a check.
        super(new SystemList());
    }

    public SystemListConstant(final SystemList value) {
        super(value);
    }

    /**
     * Builds the list from saved entries: "local" is the local system, any other entry a system
     * UID. A null list of entries gives an empty list.
     */
    public SystemListConstant(final List<String> systemUIDs) {
        // LOCAL.equals(uid) rather than uid.equals, so a null entry becomes a system constant with
        // a null UID instead of throwing.
        super(new SystemList());
        if (systemUIDs != null) {
            for (String uid : systemUIDs) {
                if (LOCAL.equals(uid)) {
                    getValue().add(new LocalSystemConstant());
                } else {
                    getValue().add(new SystemConstant(uid));
                }
            }
        }
    }

    @Override
    public void init(final Agent agent) {
        // The SystemList constructor may be given null, so every walk over the entries checks for
        // a list first.
        if (getValue() != null) {
            // Every entry gets the agent, local entries included; null entries are skipped here
            // and below.
            for (SystemTerm system : getValue().getSystems()) {
                if (system != null) {
                    system.init(agent);
                }
            }
        }
    }

    @Override
    public void recover(final RecoveryYellowPages pages) {
        if (getValue() != null) {
            for (SystemTerm system : getValue().getSystems()) {
                if (system != null) {
                    system.recover(pages);
                }
            }
        }
    }

    /**
     * Forgets the named systems but keeps the local entries, which mean the same in every game.
     */
    @Override
    public void clearVariables() {
        if (getValue() != null) {
            for (SystemTerm system : getValue().getSystems()) {
                if (system != null) {
                    // Each entry decides what it forgets.
                    system.clearVariables();
                }
            }
        }
    }

    /**
     * The list and its entries are copied too.
     */
    @Override
    public Term copy() {
        // A null list copies to a null list, not an empty one.
        return new SystemListConstant(getValue() == null ? null : getValue().copy());
    }
}
