/*
 * Stores a faction's global variables in a map ordered by key and tells registered listeners about
 * each change. Reads and writes go through one shared reentrant lock, and listeners are called
 * while it is held, so listeners see events in the order the map changed. A new listener first
 * gets an image of the current contents, then add, update and remove events carrying copies of the
 * affected variable.
 */
package diaspora.faction.variable.global;

import diaspora.BigLock;
import diaspora.agent.term.constant.ConstantTerm;
import diaspora.game.RecoveryYellowPages;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.locks.ReentrantLock;

public class FactionGlobalVariableSet {

    /**
     * A TreeMap, so iteration follows FactionGlobalVariableKey.compareTo, that is, the
     * definitions' ordering.
     */
    private final Map<FactionGlobalVariableKey, FactionGlobalVariable> variables = new TreeMap<FactionGlobalVariableKey, FactionGlobalVariable>();

    private final List<FactionGlobalVariableSetListener> listeners = new LinkedList<FactionGlobalVariableSetListener>();

    public Map<FactionGlobalVariableKey, FactionGlobalVariable> getFactionGlobalVariables() {
        return this.variables;
    }

    /**
     * Merges into the existing map: entries with equal keys are replaced, others are kept, and
     * listeners are not told.
     */
    public void setFactionVariables(Map<FactionGlobalVariableKey, FactionGlobalVariable> variables) {
        this.variables.putAll(variables);
    }

    public void recover(RecoveryYellowPages ryp) {
        for (FactionGlobalVariable variable : this.variables.values()) {
            variable.recover(ryp);
        }
    }

    public ConstantTerm get(FactionGlobalVariableKey key) {
        ReentrantLock lock = getLock();
        lock.lock();
        try {
            FactionGlobalVariable variable = this.variables.get(key);
            if (variable == null)
                return null;
            return variable.getTerm();
        } finally {
            lock.unlock();
        }
    }

    /**
     * An existing key keeps its holder and is reported as updated; a new key gets a fresh holder
     * reported as added. If setTerm rejects the term's class, the exception leaves before any
     * listener call. For a new key it also leaves before the put, so the map gains nothing.
     */
    public void addUpdate(FactionGlobalVariableKey key, ConstantTerm term) {
        ReentrantLock lock = getLock();
        lock.lock();
        try {
            FactionGlobalVariable variable = this.variables.get(key);
            if (variable != null) {
                variable.setTerm(term);
                for (FactionGlobalVariableSetListener listener : listeners)
                    listener.factionGlobalVariableUpdated(this, variable.copy());
            } else {
                variable = new FactionGlobalVariable(key);
                variable.setTerm(term);
                this.variables.put(key, variable);
                for (FactionGlobalVariableSetListener listener : listeners)
                    listener.factionGlobalVariableAdded(this, variable.copy());
            }
        } finally {
            lock.unlock();
        }
    }

    public void remove(FactionGlobalVariableKey key) {
        ReentrantLock lock = getLock();
        lock.lock();
        try {
            FactionGlobalVariable var = this.variables.remove(key);
            if (var != null) {
                for (FactionGlobalVariableSetListener listener : listeners)
                    listener.factionGlobalVariableRemoved(this, var.copy());
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Matching keys are gathered first and removed in a second pass, because removing from the
     * TreeMap while iterating its values would throw ConcurrentModificationException. Each removal
     * then fires its own removed event, and remove re-takes the already held lock.
     */
    public void removeAll(String definitionKey) {
        ReentrantLock lock = getLock();
        lock.lock();
        try {
            List<FactionGlobalVariableKey> removeKeys = new LinkedList<FactionGlobalVariableKey>();
            for (FactionGlobalVariable variable : this.variables.values()) {
                if (variable.getKey().getDefinition().getKey().equals(definitionKey))
                    removeKeys.add(variable.getKey());
            }
            for (FactionGlobalVariableKey key : removeKeys) {
                remove(key);
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Registration and the image are sent under one lock hold, so no change can fall between the
     * snapshot and the listener starting to receive events.
     */
    public void addFactionGlobalVariableSetListener(FactionGlobalVariableSetListener listener) {
        ReentrantLock lock = getLock();
        lock.lock();
        try {
            this.listeners.add(listener);

            listener.factionGlobalVariableImage(this, getFactionGlobalVariableList());

        } finally {
            lock.unlock();
        }
    }

    private ArrayList<FactionGlobalVariable> getFactionGlobalVariableList() {
        ReentrantLock lock = getLock();
        lock.lock();
        try {
            return new ArrayList<FactionGlobalVariable>(this.variables.values());
        } finally {
            lock.unlock();
        }
    }

    public void removeFactionGlobalVariableSetListener(FactionGlobalVariableSetListener listener) {
        ReentrantLock lock = getLock();
        lock.lock();
        try {
            this.listeners.remove(listener);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Every guarded method locks whatever BigLock.getLock returns; the nested locking in removeAll
     * and addFactionGlobalVariableSetListener relies on that lock being reentrant.
     */
    private ReentrantLock getLock() {
        return BigLock.getLock();
    }
}
