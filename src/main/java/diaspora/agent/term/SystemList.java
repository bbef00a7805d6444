package diaspora.agent.term;

import diaspora.BigLock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * List of system terms, such as the systems a service is offered in. Entries are terms rather than
 * systems, so a LocalSystemConstant entry stands for whatever system the agent's fleet is in. Like
 * FleetList, every operation holds the shared BigLock.
 */
public class SystemList {

    private final ArrayList<SystemTerm> systems = new ArrayList<SystemTerm>();

    public SystemList() {
    }

    public SystemList(final SystemTerm system) {
        this.systems.add(system);
    }

    /**
     * Copies the given list without taking the lock, since the new object is not yet shared.
     */
    public SystemList(final List<SystemTerm> systems) {
        // Takes the entries themselves, not copies of them.
        this.systems.addAll(systems);
    }

    public boolean add(final SystemTerm system) {
        ReentrantLock lock = getLock();
        lock.lock();
        try {
            // ArrayList.add always returns true; null entries are accepted.
            return systems.add(system);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Returns null for an out-of-range index instead of throwing, as FleetList.get does.
     */
    public SystemTerm get(final int index) {
        ReentrantLock lock = getLock();
        lock.lock();
        try {
            if (index < 0 || index >= systems.size()) {
                return null;
            }
            return systems.get(index);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Positive amounts move elements toward higher indices, as in FleetList.rotate.
     */
    public void rotate(final int amount) {
        ReentrantLock lock = getLock();
        lock.lock();
        try {
            // The amount is taken modulo the size: [a,b,c] rotated by 1 gives [c,a,b], and by -1
            // gives [b,c,a].
            Collections.rotate(systems, amount);
        } finally {
            lock.unlock();
        }
    }

    public void reverse() {
        ReentrantLock lock = getLock();
        lock.lock();
        try {
            Collections.reverse(systems);
        } finally {
            lock.unlock();
        }
    }

    public void shuffle() {
        ReentrantLock lock = getLock();
        lock.lock();
        try {
            // Uses the library's default random source, so the resulting order cannot be
            // reproduced.
            Collections.shuffle(systems);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Copies the list and each of its terms, so the copy's constants are its own.
     */
    public SystemList copy() {
        ReentrantLock lock = getLock();
        lock.lock();
        try {
            SystemList copy = new SystemList();
            for (SystemTerm system : systems) {
                // Null entries stay null in the copy.
                copy.systems.add(system == null ? null : (SystemTerm) system.copy());
            }
            return copy;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Returns a snapshot copy, so callers may iterate it without the lock.
     */
    public List<SystemTerm> getSystems() {
        ReentrantLock lock = getLock();
        lock.lock();
        try {
            return new ArrayList<SystemTerm>(systems);
        } finally {
            lock.unlock();
        }
    }

    private final ReentrantLock getLock() {
        // The lock is reentrant, so a thread already holding BigLock can call these methods
        // without blocking itself.
        return BigLock.getLock();
    }

    @Override
    public String toString() {
        ReentrantLock lock = getLock();
        lock.lock();
        try {
            // Entries are joined by a bare comma, e.g. "[a,b]"; an empty list gives "[]".
            StringBuilder b = new StringBuilder("[");
            for (int i = 0; i < systems.size(); i++) {
                b.append(systems.get(i));
                if (i < systems.size() - 1) {
                    b.append(",");
                }
            }
            b.append("]");
            return b.toString();
        } finally {
            lock.unlock();
        }
    }
}
