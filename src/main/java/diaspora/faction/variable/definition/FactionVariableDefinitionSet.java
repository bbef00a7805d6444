/*
 * Keeps faction variable definitions in a TreeMap keyed by name, and tells registered listeners
 * when a definition is added or removed. Each locked method takes the shared lock from BigLock,
 * and listeners are called while that lock is held. A new listener first gets a full image of the
 * current definitions, then add and remove events, so it can mirror the set.
 */
package diaspora.faction.variable.definition;

import diaspora.BigLock;
import diaspora.agent.term.TermType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.locks.ReentrantLock;

public class FactionVariableDefinitionSet {

	private final Map<String, FactionVariableDefinition> definitions = new TreeMap<String, FactionVariableDefinition>();
	private final List<FactionVariableDefinitionSetListener> listeners = new LinkedList<FactionVariableDefinitionSetListener>();

	public Collection<FactionVariableDefinition> getDefinitions() {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			// Returns a copy, so callers can iterate without holding the lock. The copy is in key
			// order because the map is a TreeMap.
			return new LinkedList<FactionVariableDefinition>(definitions.values());
		} finally {
			lock.unlock();
		}
	}

	public FactionVariableDefinition get(String key) {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			return definitions.get(key);
		} finally {
			lock.unlock();
		}
	}
	/**
	 * Merges the entries with putAll, replacing any with the same key. It does not take the lock
	 * or tell listeners.
	 */
	public void setFactionVariables(Map<String, FactionVariableDefinition> defs) {
		definitions.putAll(defs);
	}

	public void add(String key, TermType type) {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			// Adding a key that already exists with the same type does nothing and fires no event.
			// Adding it with another type throws and leaves the set unchanged.
			FactionVariableDefinition existing = definitions.get(key);
			if (existing != null) {
				TermType existingType = existing.getType();
				if (existingType != type) {
					throw new IllegalArgumentException("Variable \"" + key + "\" already exists with incompatible type " + existingType);
				}
			} else {

				FactionVariableDefinition def = new FactionVariableDefinition(key, type);
				definitions.put(key, def);
				for (FactionVariableDefinitionSetListener listener : listeners) {
					listener.factionVariableDefinitionAdded(this, def);
				}
			}
		} finally {
			lock.unlock();
		}
	}

	public Set<String> getKeys(TermType type) {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {

			Set<String> result = new TreeSet<String>();

			for (FactionVariableDefinition def : definitions.values()) {
				if (def.getType() == type) {
					result.add(def.getKey());
				}
			}

			return result;
		} finally {
			lock.unlock();
		}
	}

	public TermType getType(String key) {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			FactionVariableDefinition def = definitions.get(key);

			if (def == null) {
				return null;
			}
			return def.getType();
		} finally {
			lock.unlock();
		}
	}

	public void remove(String key) {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			FactionVariableDefinition removed = definitions.remove(key);
			if (removed != null) {
				for (FactionVariableDefinitionSetListener listener : listeners) {
					listener.factionVariableDefinitionRemoved(this, removed);
				}
			}
		} finally {
			lock.unlock();
		}
	}

	public void addFactionVariableDefinitionSetListener(FactionVariableDefinitionSetListener listener) {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			listeners.add(listener);
			// The image is built under the same lock as the registration, so no add or remove can
			// fall between them. The lock is reentrant, so the nested lock taken in
			// getFactionVariableDefinitionList does not block.
			listener.factionVariableDefinitionImage(this, getFactionVariableDefinitionList());
		} finally {
			lock.unlock();
		}
	}

	private ArrayList<FactionVariableDefinition> getFactionVariableDefinitionList() {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			return new ArrayList<FactionVariableDefinition>(definitions.values());
		} finally {
			lock.unlock();
		}
	}

	public void removeFactionVariableDefinitionSetListener(FactionVariableDefinitionSetListener listener) {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			listeners.remove(listener);
		} finally {
			lock.unlock();
		}
	}

	private ReentrantLock getLock() {
		return BigLock.getLock();
	}

}
