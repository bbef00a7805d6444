/*
 * Keeps faction system variables in a TreeMap sorted by key and reports each change to registered
 * listeners. get, addUpdate, remove, removeAll and listener registration run under the shared
 * ReentrantLock from BigLock. Listeners are called while that lock is held, and each one receives
 * its own copy of the affected variable. A new listener first gets an image list of the current
 * variables, followed by added, updated and removed events as they happen.
 */
package diaspora.faction.variable.system;

import diaspora.BigLock;
import diaspora.agent.term.constant.ConstantTerm;
import diaspora.game.RecoveryYellowPages;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Set of FactionSystemVariables.
 */
public class FactionSystemVariableSet {
	
	/**
	 * variables
	 */
	private final Map<FactionSystemVariableKey, FactionSystemVariable> variables;
	
	/**
	 * listeners
	 */
	private final List<FactionSystemVariableSetListener> listeners = new LinkedList<FactionSystemVariableSetListener>();
	
	
	/**
	 * Constructor
	 */
	public FactionSystemVariableSet() {
		this.variables = new TreeMap<FactionSystemVariableKey, FactionSystemVariable>();
	}
	

	/**
	 * Get the variables map.
	 */
	public Map<FactionSystemVariableKey, FactionSystemVariable> getFactionSystemVariables() {
		// Returns the live map, not a copy, and without taking the lock; changes made through it
		// reach no listener.
		return variables;
	}

	
	/**
	 * Add all variables of the given map.
	 */
	public void setFactionVariables(Map<FactionSystemVariableKey, FactionSystemVariable> variables) {
		// Entries are put straight into the map with no type check and no listener events, and
		// existing keys are overwritten.
		this.variables.putAll(variables);
	}

	
	/**
	 * Recover the variables.
	 */
	public void recover(RecoveryYellowPages recoveryYellowPages) {
		// Runs without taking the lock and visits the variables in key order.
		for (FactionSystemVariable var: variables.values())
			var.recover(recoveryYellowPages);			
	}
	
	
	/**
	 * Get a term value.
	 */
	public ConstantTerm get(FactionSystemVariableKey key) {
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			FactionSystemVariable var = variables.get(key);
			// An unknown key and a known key with a null term both give null.
			if (var == null)
				return null;
			return var.getTerm();
		} finally {
			lock.unlock();
		}
	}

	
	/**
	 * Add / update a term value.
	 */
	public void addUpdate(FactionSystemVariableKey key, ConstantTerm term) {
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			FactionSystemVariable var = variables.get(key);
			if (var != null) {
				// setTerm may throw IllegalArgumentException; when it does, the old term stays and
				// no listener is told.
				var.setTerm(term);
				for (FactionSystemVariableSetListener listener: listeners)
					listener.factionSystemVariableUpdated(this, var.copy());
			} else {
				// For a new key the term is checked before the put, so a wrong term class leaves
				// the map unchanged.
				var = new FactionSystemVariable(key);
				var.setTerm(term);
				variables.put(key, var);
				for (FactionSystemVariableSetListener listener: listeners)
					listener.factionSystemVariableAdded(this, var.copy());
			}
			
		} finally {
			lock.unlock();
		}
	}


	/**
	 * Remove a faction system variable.
	 */
	public void remove(FactionSystemVariableKey factionVariableKey) {
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			FactionSystemVariable var = variables.remove(factionVariableKey);
			if (var != null)
				for (FactionSystemVariableSetListener listener: listeners)
					listener.factionSystemVariableRemoved(this, var.copy());
		} finally {
			lock.unlock();
		}
	}


	/**
	 * Remove all faction system variable for the specified definition.
	 */
	public void removeAll(String defKey) {
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			// Matching keys are collected first and removed afterwards, because removing from the
			// TreeMap while iterating its values would throw ConcurrentModificationException.
			List<FactionSystemVariableKey> keys = new LinkedList<FactionSystemVariableKey>();
			for (FactionSystemVariable var: variables.values())
				if (var.getKey().getDefinition().getKey().equals(defKey))
					keys.add(var.getKey());
			// remove takes the same lock again, which a ReentrantLock allows for the thread
			// already holding it, and each removal fires its own removed event.
			for (FactionSystemVariableKey key: keys)
				remove(key);
		} finally {
			lock.unlock();
		}
	}

	
	/**
	 * Add a listener.
	 */
	public void addFactionSystemVariableSetListener(FactionSystemVariableSetListener listener) {
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			listeners.add(listener);
			// The image is sent while the lock is held, so no add, update or remove can come
			// between the image and the listener's first event.
			listener.factionSystemVariableImage(this, getFactionSystemVariableList());
		} finally {
			lock.unlock();
		}
	}
	
	
	/**
	 * Get a list of faction variables.
	 */
	private ArrayList<FactionSystemVariable> getFactionSystemVariableList() {
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			// A new ArrayList in key order holding the same variable objects; the variables
			// themselves are not copied.
			return new ArrayList<FactionSystemVariable>(variables.values());
		} finally {
			lock.unlock();
		}
	}


	/**
	 * Remove a listener.
	 */
	public void removeFactionSystemVariableSetListener(FactionSystemVariableSetListener listener) {
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			// Removing a listener that was never added changes nothing.
			listeners.remove(listener);
		} finally {
			lock.unlock();
		}
	}
	
	
	/**
	 * get lock
	 */
	private ReentrantLock getLock() {
		return BigLock.getLock();
	}	
}
