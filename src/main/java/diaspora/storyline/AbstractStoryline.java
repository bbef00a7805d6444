/*
 * Holds the storyline's AI context as four sorted maps keyed by an int tag: single strings, single
 * longs, string sets and string-to-long maps. Every accessor takes the lock from getLock() before
 * touching a map and releases it in a finally block, so reads and writes from different threads
 * are serialized on that one lock. The per-tag helpers create inner sets and maps lazily on the
 * first add. The whole-map getters and setters hand out or replace a store's reference, and
 * subclasses supply the remaining Storyline methods.
 */
package diaspora.storyline;

import diaspora.BigLock;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.locks.ReentrantLock;

public abstract class AbstractStoryline implements Storyline {
	
	/**
	 * Because this is a TreeMap, iterating it (as the context view does) visits tags in ascending
	 * order.
	 */
	protected Map<Integer,String> aiStringContext = new TreeMap<Integer,String>();
	protected Map<Integer,Long> aiIntegerContext = new TreeMap<Integer,Long>();
	/**
	 * An inner set is created on the first addAIStringSetValue for a tag and stays in this map
	 * even after its last element is removed.
	 */
	protected Map<Integer,Set<String>> aiStringSetContext = new TreeMap<Integer,Set<String>>();
	/**
	 * Inner maps follow the same lifecycle: created on the first addAIIntegerMapValue, kept after
	 * their last key is removed.
	 */
	protected Map<Integer,Map<String,Long>> aiIntegerMapContext = new TreeMap<Integer,Map<String,Long>>();
	
	public AbstractStoryline() {
	}
	
	/**
	 * Returns the stored map itself. The lock only covers fetching the reference, so a caller that
	 * iterates the map should hold the same lock, as StorylineAIContextView.update does.
	 */
	public final Map<Integer, String> getAIStringContext() {
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			return aiStringContext;
		} finally {
			lock.unlock();
		}
	}
	
	/**
	 * Replaces the store reference, so every later put, get and remove works on the map the caller
	 * supplied.
	 */
	public final void setAIStringContext(Map<Integer, String> aiStringContext) {
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			this.aiStringContext = aiStringContext;
		} finally {
			lock.unlock();
		}
	}

	public final Map<Integer, Long> getAIIntegerContext() {
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			return aiIntegerContext;
		} finally {
			lock.unlock();
		}
	}

	public final void setAIIntegerContext(Map<Integer, Long> aiIntegerContext) {
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			this.aiIntegerContext = aiIntegerContext;
		} finally {
			lock.unlock();
		}
	}

	public final Map<Integer, Set<String>> getAIStringSetContext() {
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			return aiStringSetContext;
		} finally {
			lock.unlock();
		}
	}

	public final void setAIStringSetContext(
			Map<Integer, Set<String>> aiStringSetContext) {
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			this.aiStringSetContext = aiStringSetContext;
		} finally {
			lock.unlock();
		}
	}

	public final Map<Integer, Map<String, Long>> getAIIntegerMapContext() {
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			return aiIntegerMapContext;
		} finally {
			lock.unlock();
		}
	}

	public final void setAIIntegerMapContext(
			Map<Integer, Map<String, Long>> aiIntegerMapContext) {
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			this.aiIntegerMapContext = aiIntegerMapContext;
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Returns the previous value for the tag, or null if the tag was absent, as Map.put does.
	 */
	public final String getAndPutAIStringValue(int key, String newValue) {
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			return aiStringContext.put(key,newValue);
		} finally {
			lock.unlock();
		}
	}
	
	public final void putAIStringValue(int key, String newValue) {
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			aiStringContext.put(key, newValue);
		} finally {
			lock.unlock();
		}
	}
	
	public final String getAIStringValue(int key) {
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			return aiStringContext.get(key);
		} finally {
			lock.unlock();
		}
	}

	public final String removeAIStringValue(int key) {
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			return aiStringContext.remove(key);
		} finally {
			lock.unlock();
		}
	}

	public final Long getAndPutAIIntegerValue(int key, Long newValue) {
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			return aiIntegerContext.put(key,newValue);
		} finally {
			lock.unlock();
		}
	}

	public final void putAIIntegerValue(int key, long newValue) {
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			aiIntegerContext.put(key,newValue);
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Adds to the current value, treating an absent tag as 0. On an empty store, inc(7, 5) stores
	 * 5 and a following inc(7, -2) stores 3. The read and the write happen under one lock hold, so
	 * concurrent increments are not lost. Long overflow wraps.
	 */
	public final void incAIIntegerValue(int key, long value) {
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			long curr = aiIntegerContext.getOrDefault(key, 0L);
			aiIntegerContext.put(key, curr + value);
		} finally {
			lock.unlock();
		}
	}
	
	public final Long getAIIntegerValue(int key) {
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			return aiIntegerContext.get(key);
		} finally {
			lock.unlock();
		}
	}

	/**
	 * With tag 3 absent, getAIIntegerValue(3, 10) returns 10. After putAIIntegerValue(3, 4) it
	 * returns 4. Unboxing only happens after the null check.
	 */
	public final long getAIIntegerValue(int key, long defaultIfNotPresent) {
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			Long value = aiIntegerContext.get(key);
			return (value == null) ? defaultIfNotPresent : value;
		} finally {
			lock.unlock();
		}
	}

	public final Long removeAIIntegerValue(int key) {
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			return aiIntegerContext.remove(key);
		} finally {
			lock.unlock();
		}
	}
	
	/**
	 * Returns true only if the value was not already in the tag's set. The TreeSet keeps elements
	 * sorted and ignores duplicates.
	 */
	public final boolean addAIStringSetValue(int key, String value) {
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			Set<String> set = aiStringSetContext.get(key);
			if (set == null) {
				set = new TreeSet<String>();
				aiStringSetContext.put(key, set);
			}
			return set.add(value);
		} finally {
			lock.unlock();
		}
	}

	/**
	 * For an absent tag this returns a new empty set that is not stored, so adding to it leaves
	 * the context unchanged. For a present tag it returns the stored set itself.
	 */
	public final Set<String> getAIStringSetValues(int key) {
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			Set<String> set = aiStringSetContext.get(key);
			if (set != null) return set;
			return new TreeSet<String>();
		} finally {
			lock.unlock();
		}
	}

	public final Set<String> removeAIStringSet(int key) {
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			return aiStringSetContext.remove(key);
		} finally {
			lock.unlock();
		}
	}
	
	/**
	 * Returns false when the tag has no set or the value was not in it. An emptied set stays in
	 * the store until removeAIStringSet drops the tag.
	 */
	public final boolean removeAIStringSetValue(int key, String value) {
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			Set<String> set = aiStringSetContext.get(key);
			if (set != null) {
				return set.remove(value);
			}
			return false;
		} finally {
			lock.unlock();
		}
	}
	
	
	/**
	 * Returns the previous value under mapKey in the tag's inner map, or null if there was none.
	 */
	public final Long addAIIntegerMapValue(int key, String mapKey, Long value) {
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			Map<String,Long> map = aiIntegerMapContext.get(key);
			if (map == null) {
				map = new TreeMap<String,Long>();
				aiIntegerMapContext.put(key, map);
			}
			return map.put(mapKey, value);
		} finally {
			lock.unlock();
		}
	}

	/**
	 * As with getAIStringSetValues, a missing tag yields an unstored empty map, while a present
	 * tag yields the stored inner map.
	 */
	public final Map<String,Long> getAIIntegerMap(int key) {
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			Map<String,Long> map = aiIntegerMapContext.get(key);
			if (map != null) return map;
			return new TreeMap<String,Long>();
		} finally {
			lock.unlock();
		}
	}

	public final Map<String,Long> removeAIIntegerMap(int key) {
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			return aiIntegerMapContext.remove(key);
		} finally {
			lock.unlock();
		}
	}
	
	public final void removeAIIntegerMapKey(int key, String mapKey) {
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			Map<String,Long> map = aiIntegerMapContext.get(key);
			if (map != null) {
				map.remove(mapKey);
			}
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Every accessor in this class goes through here, so overriding it changes the lock for all of
	 * them. The default is the BigLock lock that the context view and its panel also use.
	 */
	protected ReentrantLock getLock() {
		return BigLock.getLock();
	}
}
