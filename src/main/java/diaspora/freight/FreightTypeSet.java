/*
 * Keeps a synchronized EnumSet of freight types and notifies change listeners after each add or
 * remove that actually changes it; adding a present type or removing an absent one fires nothing.
 * getTypes hands out snapshots, and copy gives an independent set with the same types.
 */
package diaspora.freight;

import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A set of freight types, such as the types a fleet imports or exports. Change listeners, used by
 * views, are told of each addition and removal; they are not copied.
 */
public class FreightTypeSet {
    private final EnumSet<FreightType> types = EnumSet.noneOf(FreightType.class);
    /**
     * Copy-on-write, so fireChanged can iterate while listeners are added from other threads
     * without the set's lock.
     */
    private final List<ChangeListener> listeners = new CopyOnWriteArrayList<ChangeListener>();

    public FreightTypeSet() {
    }

    public synchronized void add(FreightType type) {
        if (types.add(type)) {
            // Listeners run on the caller's thread while this set's lock is held, so a blocking
            // listener holds up every other call on the set.
            fireChanged();
        }
    }

    public synchronized void remove(FreightType type) {
        if (types.remove(type)) {
            fireChanged();
        }
    }

    public synchronized boolean contains(FreightType type) {
        return types.contains(type);
    }

    /**
     * An unmodifiable copy, in declaration order.
     */
    public synchronized Set<FreightType> getTypes() {
        return Collections.unmodifiableSet(EnumSet.copyOf(types));
    }

    public synchronized FreightTypeSet copy() {
        FreightTypeSet val = new FreightTypeSet();
        val.types.addAll(types);
        return val;
    }

    public void addChangeListener(ChangeListener listener) {
        listeners.add(listener);
    }

    private final void fireChanged() {
        ChangeEvent e = new ChangeEvent(this);
        for (ChangeListener listener : listeners) {
            listener.stateChanged(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof FreightTypeSet) {
            // The other set's types are read before this set's lock is taken, so no thread holds
            // both locks and two sets comparing each other concurrently cannot deadlock.
            Set<FreightType> other = ((FreightTypeSet) o).getTypes();
            synchronized (this) {
                return types.equals(other);
            }
        }
        return false;
    }

    @Override
    public synchronized int hashCode() {
        return types.hashCode();
    }

    @Override
    public synchronized String toString() {
        return types.toString();
    }
}
