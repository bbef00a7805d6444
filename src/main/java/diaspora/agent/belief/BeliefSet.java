package diaspora.agent.belief;

import diaspora.BigLock;
import diaspora.agent.Agent;
import diaspora.agent.term.TermType;
import diaspora.agent.term.constant.ConstantTerm;
import diaspora.game.RecoveryYellowPages;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A set of belief variables for an agent.
 * 
 */
public class BeliefSet {

	/**
	 * Map from belief keys to beliefs.
	 */
	private final Map<String, Belief> beliefs;

	/**
	 * List of listeners for changes to the belief variables.
	 */
	private final List<BeliefSetListener> listeners;

	/**
	 * Create a new empty BeliefSet. Use add() to add variables to the set
	 * afterwards.
	 */
	public BeliefSet() {
		// A TreeMap keeps keys sorted, so init, recover and getBeliefList visit beliefs in key
		// order.
		beliefs = new TreeMap<String, Belief>();
		listeners = new LinkedList<BeliefSetListener>();
	}

	/**
	 * Initialize the state of all beliefs for an agent.
	 * 
	 * @param agent the agent
	 */
	public void init( Agent agent ) {
		for ( Belief belief : beliefs.values() ) {
			belief.init( agent );
		}
	}

	/**
	 * Recover the state of the belief set from yellow pages.
	 * 
	 * @param pages the game's yellow pages
	 */
	public void recover( RecoveryYellowPages pages ) {
		for ( Belief belief : beliefs.values() ) {
			belief.recover( pages );
		}
	}

	/**
	 * Get all the belief variables and their current values.
	 * 
	 * @return the beliefs
	 */
	public Map<String, Belief> getBeliefs() {
		// This is the live map itself; changes made through it skip the lock and the listeners.
		return beliefs;
	}

	/**
	 * Add a set of belief variables to the variable set. Does not remove
	 * variables already in the set. Will overwrite variables with the same key.
	 * 
	 * @param beliefs the set of variables to add
	 */
	public void setBeliefs( Map<String, Belief> beliefs ) {
		// Entries are put without the lock and without notifying listeners, and the Belief objects
		// are shared, not copied.
		this.beliefs.putAll( beliefs );
	}

	/**
	 * Add a new variable to the set of variables or change the value of an
	 * existing variable. Does not add the entry if the term is of the wrong class
	 * for the type given.
	 * 
	 * @param key the key to add
	 * @param type the type of the variable
	 * @param term the current value of the variable
	 * @throws IllegalArgumentException if a variable with the same key exists with
	 * a different type, or the term is of the wrong class for the type given
	 */
	public void add( String key, TermType type, ConstantTerm term ) {
		// Every method shares the one lock from BigLock, so a belief set change also blocks
		// unrelated holders of that lock.
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			Belief belief = beliefs.get( key );
			if ( belief != null ) {
				// A key keeps its first type; re-adding it with another type throws rather than
				// replacing the belief.
				if ( belief.getType() != type ) {
					throw new IllegalArgumentException( "Belief \"" + key +
																							"\" already exists with incompatible type " +
																							belief.getType() );
				}
				// For an existing key this is an update, so listeners get beliefUpdated, not
				// beliefAdded, and a null term clears the value.
				put( key, term );
			}
			else {
				Belief newBelief = new Belief( key, type );
				if ( term != null ) {
					// setTerm may throw here, before the put, so a bad term never adds the key or
					// notifies listeners.
					newBelief.setTerm( term );
				}
				beliefs.put( key, newBelief );
				for ( BeliefSetListener listener : listeners ) {
					// Listeners get copies, so they cannot change the stored belief through what
					// they receive.
					listener.beliefAdded( this, newBelief.copy() );
				}
			}
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Get the value of a variable. Will return null if the belief doesn't exist.
	 * 
	 * @param key the key value of the variable
	 * @return the value of the variable
	 */
	public ConstantTerm get( String key ) {
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			Belief belief = beliefs.get( key );
			if ( belief == null ) {
				return null;
			}
			return belief.getTerm();
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Get the keys associated with all beliefs of a given type. The returned set
	 * is independent of this belief set.
	 * 
	 * @param type the requested type
	 * @return the set of belief keys with that type
	 */
	public Set<String> getKeys( TermType type ) {
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			Set<String> set = new TreeSet<String>();
			for ( Belief belief : beliefs.values() ) {
				if ( belief.getType() == type ) {
					set.add( belief.getKey() );
				}
			}
			return set;
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Get the type of a variable. Will return null if the belief doesn't exist.
	 * 
	 * @param key the key value of the variable
	 * @return the type of the variable
	 */
	public TermType getType( String key ) {
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			Belief belief = beliefs.get( key );
			if ( belief == null ) {
				return null;
			}
			return belief.getType();
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Change the value of a variable. Does nothing if no variable exists for the
	 * key. Does not change the entry if the term is of the wrong class for the
	 * variable for the key.
	 * 
	 * @param key the key value of the variable
	 * @param term the new value of the variable
	 * @throws IllegalArgumentException if the term is of the wrong class for the
	 * belief type
	 */
	public void put( String key, ConstantTerm term ) {
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			Belief belief = beliefs.get( key );
			if ( belief != null ) {
				// If setTerm throws, listeners are not notified and the old value stays.
				belief.setTerm( term );
				if ( belief != null ) {
					for ( BeliefSetListener listener : listeners ) {
						listener.beliefUpdated( this, belief.copy() );
					}
				}
			}
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Remove a variable from the variable set.
	 * 
	 * @param key the key of the variable to remove
	 */
	public void remove( String key ) {
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			// An unknown key removes nothing and fires no event.
			Belief belief = beliefs.remove( key );
			if ( belief != null ) {
				for ( BeliefSetListener listener : listeners ) {
					listener.beliefRemoved( this, belief.copy() );
				}
			}
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Add a BeliefSetListener and fire a beliefImage().
	 * 
	 * @param listener the new listener
	 */
	public void addBeliefSetListener( BeliefSetListener listener ) {
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			listeners.add( listener );
			// The image is taken under the same lock as the add, so no change can fall between the
			// snapshot and the first event.
			listener.beliefImage( this, getBeliefList() );
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Get a copy of the contents of the belief set
	 * 
	 * @return the current belief set
	 */
	private ArrayList<Belief> getBeliefList() {
		// The lock is reentrant, so taking it again from addBeliefSetListener does not deadlock.
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			ArrayList<Belief> list = new ArrayList<Belief>();
			for ( Belief belief : beliefs.values() ) {
				list.add( belief.copy() );
			}
			return list;
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Remove a BeliefSetListener.
	 * 
	 * @param listener the listener to remove
	 */
	public void removeBeliefSetListener( BeliefSetListener listener ) {
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			listeners.remove( listener );
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Get the BigLock that works with this object.
	 * 
	 * @return a mutex object for locking
	 */
	private ReentrantLock getLock() {
		return BigLock.getLock();
	}

	/**
	 * Clear the values of all variables, keeping their keys and types.
	 */
	public void clearVariables() {
		// Runs without the lock and fires no beliefUpdated events, so listeners keep showing the
		// old values.
		for ( Belief belief : beliefs.values() ) {
			belief.setTerm( null );
		}
	}

}
