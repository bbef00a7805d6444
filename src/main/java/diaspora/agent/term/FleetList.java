/*
 * Ordered list of fleets in which every operation holds the shared lock from BigLock.getLock().
 * Its reads and writes are therefore serialized with any other code that takes that same reentrant
 * lock. get returns null for an out-of-range index and for a destroyed fleet, and in the latter
 * case it also overwrites that slot with null. The list never shrinks on its own, so null entries
 * can build up. copy and getFleets hand out new lists built from the current contents.
 */
package diaspora.agent.term;

import diaspora.BigLock;
import diaspora.solar.object.fleet.Fleet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class FleetList {

    private final ArrayList<Fleet> fleets = new ArrayList<Fleet>();

    public FleetList() {
    }

    /**
     * Copies the elements of the given list without taking the lock. copy calls it while already
     * holding that lock.
     */
    public FleetList(final List<Fleet> fleets) {
        this.fleets.addAll(fleets);
    }

    public int size() {
        ReentrantLock lock = getLock();
        lock.lock();
        try {
            return fleets.size();
        } finally {
            lock.unlock();
        }
    }

    public boolean add(final Fleet fleet) {
        ReentrantLock lock = getLock();
        lock.lock();
        try {
            return fleets.add(fleet);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Uses equals. A destroyed fleet still counts until get has nulled its slot.
     */
    public boolean contains(final Fleet fleet) {
        ReentrantLock lock = getLock();
        lock.lock();
        try {
            return fleets.contains(fleet);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Unlike get, an out-of-range index here throws instead of returning null.
     */
    public void add(final int index, final Fleet fleet) {
        ReentrantLock lock = getLock();
        lock.lock();
        try {
            fleets.add(index, fleet);
        } finally {
            lock.unlock();
        }
    }

    public boolean remove(final Fleet fleet) {
        ReentrantLock lock = getLock();
        lock.lock();
        try {
            return fleets.remove(fleet);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Throws for an out-of-range index; it does not return null.
     */
    public Fleet remove(final int index) {
        ReentrantLock lock = getLock();
        lock.lock();
        try {
            return fleets.remove(index);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Example: for [A, B] with B destroyed, get(1) returns null and stores null at index 1, so
     * size stays 2. get(5) also returns null rather than throwing.
     */
    public Fleet get(final int index) {
        ReentrantLock lock = getLock();
        lock.lock();
        try {
            if (index < 0 || index >= fleets.size()) {
                return null;
            }
            Fleet f = fleets.get(index);
            if (f != null && f.isDestroyed()) {
                f = null;
                fleets.set(index, null);
            }
            return f;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Shifts each element from index i to (i + amount) mod size; for example, [A,B,C] rotated by 1
     * becomes [C,A,B].
     */
    public void rotate(final int amount) {
        ReentrantLock lock = getLock();
        lock.lock();
        try {
            Collections.rotate(fleets, amount);
        } finally {
            lock.unlock();
        }
    }

    public void reverse() {
        ReentrantLock lock = getLock();
        lock.lock();
        try {
            Collections.reverse(fleets);
        } finally {
            lock.unlock();
        }
    }

    public void shuffle() {
        ReentrantLock lock = getLock();
        lock.lock();
        try {
            Collections.shuffle(fleets);
        } finally {
            lock.unlock();
        }
    }

    public FleetList copy() {
        ReentrantLock lock = getLock();
        lock.lock();
        try {
            return new FleetList(fleets);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Returns a new ArrayList, so the caller can change it without touching this list. It includes
     * any nulled slots.
     */
    public List<Fleet> getFleets() {
        ReentrantLock lock = getLock();
        lock.lock();
        try {
            return new ArrayList<Fleet>(fleets);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Fetched from BigLock on every call, so all FleetList instances share the same lock.
     */
    private final ReentrantLock getLock() {
        return BigLock.getLock();
    }

    @Override
    public String toString() {
        ReentrantLock lock = getLock();
        lock.lock();
        try {
            // Lists beyond five elements are shortened to the first two and last two; for example,
            // seven fleets print as [f0,f1,...,f5,f6].
            if (fleets.size() > 5) {
                return String.format("[%s,%s,...,%s,%s]", fleets.get(0),
                        fleets.get(1), fleets.get(fleets.size() - 2),
                        fleets.get(fleets.size() - 1));
            } else {
                StringBuilder b = new StringBuilder("[");
                for (int i = 0; i < fleets.size(); i++) {
                    b.append(fleets.get(i));
                    if (i < fleets.size() - 1) {
                        b.append(",");
                    }
                }
                b.append("]");
                return b.toString();
            }
        } finally {
            lock.unlock();
        }
    }

    public void clear() {
        ReentrantLock lock = getLock();
        lock.lock();
        try {
            fleets.clear();
        } finally {
            lock.unlock();
        }
    }
}
