package diaspora.agent.term.constant;

import diaspora.agent.Agent;
import diaspora.agent.term.Term;
import diaspora.agent.term.TermEditor;
import diaspora.agent.term.TermEditorUtil;
import diaspora.game.RecoveryYellowPages;
import diaspora.solar.object.fleet.Fleet;

import java.util.Map;

/**
 * A literal value of the agent language: the values that beliefs and faction variables hold. The
 * value may be null, meaning unset; a term that reads an unset constant yields null.
 * <p>
 * The typed subclasses (NumberConstant, FleetConstant ...) also implement their term interface, so
 * evaluate here is their evaluate: it yields the value whatever the agent.
 */
public abstract class ConstantTerm<T> implements Term {

    /**
     * Not final: setValue lets UID-based subclasses fill the value in on recover and blank it on
     * clear.
     */
    private T value;

    protected ConstantTerm(final T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }

    /**
     * Only for subclasses that resolve their value late, from a UID, or forget it.
     */
    protected void setValue(final T value) {
        this.value = value;
    }

    /**
     * Ignores the agent; a constant that is relative to its agent overrides this, as
     * LocalSystemConstant does.
     */
    public T evaluate(final Agent agent) {
        return value;
    }

    /**
     * A literal does not depend on its agent; the constants relative to the agent (this fleet,
     * our faction, the local system) read it at evaluation.
     */
    @Override
    public void init(final Agent agent) {
    }

    /**
     * Only the constants that name game objects by UID have anything to resolve, and override this.
     */
    @Override
    public void recover(final RecoveryYellowPages pages) {
    }

    @Override
    public Term bindFleetClient(final Fleet client) {
        // A constant holds no FleetClient, so binding gives just a copy.
        return copy();
    }

    @Override
    public boolean depends(final String key) {
        // A literal reads no belief and no faction variable.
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
     * Numbers, strings and types mean the same in every game and are kept; the constants naming
     * game objects override this to forget them.
     */
    @Override
    public void clearVariables() {
    }

    /**
     * The whole constant is one link; its editor, held by the caller, offers the constant dialog.
     */
    @Override
    public void prepareEditors(final String key, final Map<String, TermEditor> editors, final StringBuilder sb) {
        TermEditorUtil.appendLink(sb, key, toString());
    }

    /**
     * An unset value shows as "?".
     */
    @Override
    public String toString() {
        return value == null ? "?" : value.toString();
    }
}
