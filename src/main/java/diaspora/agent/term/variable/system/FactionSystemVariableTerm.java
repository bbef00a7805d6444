package diaspora.agent.term.variable.system;

import diaspora.agent.Agent;
import diaspora.agent.term.SystemTerm;
import diaspora.agent.term.Term;
import diaspora.agent.term.TermEditor;
import diaspora.agent.term.TermEditorUtil;
import diaspora.agent.term.TermType;
import diaspora.agent.term.constant.ConstantTerm;
import diaspora.agent.term.constant.LocalSystemConstant;
import diaspora.agent.term.constant.SystemConstant;
import diaspora.faction.Faction;
import diaspora.faction.variable.definition.FactionVariableDefinition;
import diaspora.faction.variable.system.FactionSystemVariableKey;
import diaspora.game.RecoveryYellowPages;
import diaspora.solar.SolarModel;
import diaspora.solar.object.fleet.Fleet;

import java.util.Map;

/**
 * A term that reads the system variable of its key in the agent's faction, for the system that
 * its system term yields. The typed subclasses (NumberFactionVariableTerm ...) yield the value of
 * the variable's constant, or null while the system term yields no system, the faction defines no
 * such variable, holds no value for it in that system, or holds one of another type.
 */
public abstract class FactionSystemVariableTerm implements Term {

    private String key;

    private SystemTerm system;

    /**
     * Reads the variable for the local system until another system term is set.
     */
    protected FactionSystemVariableTerm(final String key) {
        this(key, new LocalSystemConstant());
    }

    protected FactionSystemVariableTerm(final String key, final SystemTerm system) {
        this.key = key;
        this.system = system;
    }

    public String getKey() {
        return key;
    }

    public SystemTerm getSystem() {
        return system;
    }

    public void setSystem(final SystemTerm system) {
        this.system = system;
    }

    /**
     * The variable's current constant if it is a term of the given type, else null.
     */
    protected final <T extends Term> T getVariable(final Agent agent, final Class<T> type) {
        // A null agent is treated like one without a faction, so every failed step below yields
        // null instead of throwing.
        final Faction faction = agent == null ? null : agent.getFaction();
        if (faction == null || system == null) {
            return null;
        }
        // The system term is evaluated before the key is looked up, so it runs even when the key
        // is undefined.
        final SolarModel solarModel = system.evaluate(agent);
        if (solarModel == null) {
            return null;
        }
        final FactionVariableDefinition definition = faction.getFactionVariableDefinitions().get(key);
        if (definition == null) {
            return null;
        }
        // Values are stored per definition and system constant, so a rename that keeps the
        // definition keeps its values.
        final ConstantTerm<?> term = faction.getFactionSystemVariables().get(new FactionSystemVariableKey(definition, SystemConstant.getConstant(solarModel)));
        // A value of another type yields null, never a ClassCastException.
        return type.isInstance(term) ? type.cast(term) : null;
    }

    /**
     * A copy of this term's kind with the given key and system term.
     */
    protected abstract FactionSystemVariableTerm create(String key, SystemTerm system);

    @Override
    public void init(final Agent agent) {
        if (system != null) {
            system.init(agent);
        }
    }

    @Override
    public void recover(final RecoveryYellowPages pages) {
        if (system != null) {
            system.recover(pages);
        }
    }

    @Override
    public Term copy() {
        // The system term is deep-copied so editing the copy leaves this term untouched; a null
        // system stays null.
        return create(key, system == null ? null : (SystemTerm) system.copy());
    }

    @Override
    public Term bindFleetClient(final Fleet client) {
        // Only the system term can refer to a fleet; the key passes through unchanged.
        return create(key, system == null ? null : (SystemTerm) system.bindFleetClient(client));
    }

    @Override
    public boolean depends(final String key) {
        // This term's own key is a faction variable, not a local one, so only the system term is
        // asked.
        return system != null && system.depends(key);
    }

    @Override
    public boolean dependsFactionVariable(final String key) {
        // True for this term's own key or any faction variable the system term reads.
        return this.key.equals(key) || (system != null && system.dependsFactionVariable(key));
    }

    @Override
    public void renameFactionVariable(final String oldKey, final String newKey) {
        // Both this key and keys inside the system term are renamed, so nested references stay
        // consistent.
        if (key.equals(oldKey)) {
            key = newKey;
        }
        if (system != null) {
            system.renameFactionVariable(oldKey, newKey);
        }
    }

    @Override
    public void clearVariables() {
        // This term holds no variables of its own; only the system term is cleared.
        if (system != null) {
            system.clearVariables();
        }
    }

    /**
     * Writes "key[ system ]": the key is this term's link and the system term is edited under the
     * key "key.0".
     */
    @Override
    public void prepareEditors(final String key, final Map<String, TermEditor> editors, final StringBuilder sb) {
        TermEditorUtil.appendLink(sb, key, this.key);
        sb.append("[ ");
        // Suffix ".0" gives the system term an editor key below this term's key, e.g. "a.b"
        // becomes "a.b.0".
        final String systemKey = key + ".0";
        editors.put(systemKey, new TermEditor() {

            @Override
            public void set(final Term term) {
                // The editor's type is System, so only system terms are expected; any other term
                // fails this cast.
                setSystem((SystemTerm) term);
            }

            @Override
            public Term get() {
                return system;
            }

            @Override
            public TermType getType() {
                return TermType.System;
            }
        });
        // A missing system term shows as a "?" link so it can still be chosen.
        if (system == null) {
            TermEditorUtil.appendLink(sb, systemKey, "?");
        } else {
            system.prepareEditors(systemKey, editors, sb);
        }
        sb.append(" ]");
    }

    @Override
    public String toString() {
        // "?" marks a missing system term, as in the editor text.
        return String.format("%s[ %s ]", key, system == null ? "?" : system);
    }
}
