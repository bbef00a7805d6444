package diaspora.agent.term.variable.global;

import diaspora.agent.Agent;
import diaspora.agent.term.Term;
import diaspora.agent.term.TermEditor;
import diaspora.agent.term.TermEditorUtil;
import diaspora.agent.term.constant.ConstantTerm;
import diaspora.faction.Faction;
import diaspora.faction.variable.definition.FactionVariableDefinition;
import diaspora.faction.variable.global.FactionGlobalVariableKey;
import diaspora.game.RecoveryYellowPages;
import diaspora.solar.object.fleet.Fleet;

import java.util.Map;

/**
 * A term that reads the global variable of its key in the agent's faction. The typed subclasses
 * (NumberGlobalVariableTerm ...) yield the value of the variable's constant, or null while the
 * faction defines no such variable, holds no value for it, or holds one of another type.
 */
public abstract class GlobalVariableTerm implements Term {

    /**
     * Not final, because renameFactionVariable rewrites it.
     */
    private String key;

    protected GlobalVariableTerm(final String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    /**
     * The variable's current constant if it is a term of the given type, else null.
     */
    protected final <T extends Term> T getVariable(final Agent agent, final Class<T> type) {
        // A null agent or an agent without a faction gives null.
        final Faction faction = agent == null ? null : agent.getFaction();
        if (faction == null) {
            return null;
        }
        // The key only names a definition. The stored value is looked up by that definition, so an
        // undefined key gives null even if a value once existed.
        final FactionVariableDefinition definition = faction.getFactionVariableDefinitions().get(key);
        if (definition == null) {
            return null;
        }
        final ConstantTerm<?> term = faction.getFactionGlobalVariables().get(new FactionGlobalVariableKey(definition));
        // isInstance is false for null, so a missing value and a constant of another type both
        // give null.
        return type.isInstance(term) ? type.cast(term) : null;
    }

    /**
     * The variable is looked up at each evaluation, so the term holds no agent state.
     */
    @Override
    public void init(final Agent agent) {
    }

    /**
     * The variable's own constant is recovered with the faction, not here.
     */
    @Override
    public void recover(final RecoveryYellowPages pages) {
    }

    @Override
    public Term bindFleetClient(final Fleet client) {
        // Binding a fleet client changes nothing here; a fresh term with the same key is returned.
        return copy();
    }

    @Override
    public boolean depends(final String key) {
        // Dependence on this key is reported only through dependsFactionVariable; depends always
        // answers false.
        return false;
    }

    @Override
    public boolean dependsFactionVariable(final String key) {
        return this.key.equals(key);
    }

    @Override
    public void renameFactionVariable(final String oldKey, final String newKey) {
        // Only this term's key changes; the faction's definitions and values are not touched here.
        if (key.equals(oldKey)) {
            key = newKey;
        }
    }

    /**
     * The value lives in the faction, so only the key is kept here.
     */
    @Override
    public void clearVariables() {
    }

    @Override
    public void prepareEditors(final String key, final Map<String, TermEditor> editors, final StringBuilder sb) {
        // The link text is the key itself, via toString.
        TermEditorUtil.appendLink(sb, key, toString());
    }

    @Override
    public String toString() {
        return key;
    }
}
