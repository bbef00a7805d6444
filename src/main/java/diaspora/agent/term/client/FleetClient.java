package diaspora.agent.term.client;

import diaspora.agent.Agent;
import diaspora.agent.term.FleetTerm;
import diaspora.agent.term.Term;
import diaspora.agent.term.TermEditor;
import diaspora.agent.term.TermEditorUtil;
import diaspora.agent.term.constant.FleetConstant;
import diaspora.game.RecoveryYellowPages;
import diaspora.solar.object.fleet.Fleet;

import java.util.Map;

/**
 * The fleet a service is offered to. It stands in a service's condition and task until the
 * service binds them to one client fleet with bindFleetClient, which puts a constant for that
 * fleet in its place; unbound, it yields no fleet.
 */
public class FleetClient implements FleetTerm {

    @Override
    public Fleet evaluate(final Agent agent) {
        // Unbound, the client is unknown, so anything that reads it sees no fleet.
        return null;
    }

    @Override
    public Term bindFleetClient(final Fleet client) {
        // Returns a new constant for the client. A null client gives a constant with neither a
        // fleet nor a UID, which evaluates to null and shows as "?".
        return FleetConstant.getFleetConstant(client);
    }

    /**
     * Holds no agent state; the client is supplied by bindFleetClient.
     */
    @Override
    public void init(final Agent agent) {
    }

    /**
     * Names no game object, so there is nothing to resolve.
     */
    @Override
    public void recover(final RecoveryYellowPages pages) {
    }

    @Override
    public Term copy() {
        // The term holds no state, so a fresh instance is a full copy.
        return new FleetClient();
    }

    @Override
    public boolean depends(final String key) {
        // The client is not a belief, although it yields a fleet.
        return false;
    }

    @Override
    public boolean dependsFactionVariable(final String key) {
        return false;
    }

    @Override
    public void renameFactionVariable(final String oldKey, final String newKey) {
    }

    /**
     * Names no game object, so it is kept as it is.
     */
    @Override
    public void clearVariables() {
    }

    @Override
    public void prepareEditors(final String key, final Map<String, TermEditor> editors, final StringBuilder sb) {
        TermEditorUtil.appendLink(sb, key, toString());
    }

    @Override
    public String toString() {
        // The link label in the editor HTML.
        return "client";
    }
}
