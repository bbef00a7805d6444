package diaspora.agent.term.belief;

import diaspora.agent.Agent;
import diaspora.agent.term.Term;
import diaspora.agent.term.TermEditor;
import diaspora.agent.term.TermEditorUtil;
import diaspora.agent.term.constant.ConstantTerm;
import diaspora.game.RecoveryYellowPages;
import diaspora.solar.object.fleet.Fleet;

import java.util.Map;

/**
 * A term that reads the agent's belief of its key. The typed subclasses (NumberBeliefTerm ...)
 * yield the value of the belief's constant, or null while the belief is unset or of another type.
 */
public abstract class BeliefTerm implements Term {

    private final String key;

    protected BeliefTerm(final String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    /**
     * The belief's current constant if it is a term of the given type, else null.
     */
    protected final <T extends Term> T getBelief(final Agent agent, final Class<T> type) {
        // With no agent there is no belief set to read, so the term yields null.
        if (agent == null) {
            return null;
        }
        final ConstantTerm<?> term = agent.getBeliefSet().get(key);
        // isInstance is false for null, so an unset key and a belief of another type both give
        // null without a ClassCastException.
        return type.isInstance(term) ? type.cast(term) : null;
    }

    /**
     * The belief is looked up at each evaluation, so the term holds no agent state.
     */
    @Override
    public void init(final Agent agent) {
    }

    /**
     * The belief's own constant is recovered with the belief set, not here.
     */
    @Override
    public void recover(final RecoveryYellowPages pages) {
    }

    @Override
    public Term bindFleetClient(final Fleet client) {
        // A belief term holds no FleetClient, so binding is just a copy of the key.
        return copy();
    }

    @Override
    public boolean depends(final String key) {
        // A null argument gives false.
        return this.key.equals(key);
    }

    @Override
    public boolean dependsFactionVariable(final String key) {
        // Beliefs and faction variables are separate; a belief term never reads a faction
        // variable.
        return false;
    }

    @Override
    public void renameFactionVariable(final String oldKey, final String newKey) {
    }

    /**
     * The value lives in the belief set, which clears it; the key is kept.
     */
    @Override
    public void clearVariables() {
    }

    @Override
    public void prepareEditors(final String key, final Map<String, TermEditor> editors, final StringBuilder sb) {
        // The belief is shown and edited as one link labelled with its key.
        TermEditorUtil.appendLink(sb, key, toString());
    }

    @Override
    public String toString() {
        return key;
    }
}
