package diaspora.freight;

import diaspora.BigLock;
import diaspora.DiasporaContext;
import diaspora.faction.diplomacy.demand.FactionDemand;
import diaspora.faction.diplomacy.demand.TributeFactionDemandModel;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The cargo of a fleet or installation: lots of freight, each of one type and subtype, held
 * against a capacity in SCU. Optional limits (shared with the faction) bound how much of each type
 * the store keeps, when it imports, exports and alerts, and at which prices it trades with
 * foreign stores. Capacity, market and alert listeners are told of the changes. All state is
 * guarded by the shared BigLock.
 */
public class FreightStore {
    private static final FreightType[] TYPES = FreightType.values();

    /**
     * One lot of a type and subtype; a store never holds two lots with equal type and subtype.
     */
    private static final class Lot {
        private final FreightType type;
        private final FreightSubType subType;
        private long volume;

        private Lot(FreightType type, FreightSubType subType, long volume) {
            this.type = type;
            this.subType = subType;
            this.volume = volume;
        }
    }

    private final String description;
    private long capacity;
    private FreightStoreLimits limits;
    private final List<Lot> lots = new LinkedList<Lot>();
    private final long[] loads = new long[TYPES.length];
    private long load = 0L;
    private boolean alertsPacified = false;
    private final boolean[] alerted = new boolean[TYPES.length];
    private int storeSequenceNumber = 0;
    private int munitionsReceivedSequenceNumber = 0;

    private final List<FreightStoreCapacityListener> capacityListeners =
        new CopyOnWriteArrayList<FreightStoreCapacityListener>();
    private final List<FreightStoreMarketListener> marketListeners =
        new CopyOnWriteArrayList<FreightStoreMarketListener>();
    private final List<FreightStoreAlertListener> alertListeners =
        new CopyOnWriteArrayList<FreightStoreAlertListener>();

    public FreightStore(String description, long capacity) {
        this(description, capacity, null, Collections.<FreightItem>emptyList());
    }

    /**
     * Items of the same type and subtype are joined into one lot.
     */
    public FreightStore(String description, long capacity, FreightStoreLimits limits, List<FreightItem> items) {
        this.description = description;
        this.capacity = capacity;
        this.limits = limits;
        for (FreightItem item : items) {
            // Items with no volume are skipped, so no lot starts empty.
            if (item.getVolume() > 0) {
                put(item.getType(), item.getSubType(), item.getVolume());
            }
        }
        for (int i = 0; i < TYPES.length; ++i) {
            // Computed after the items are put, since it reads the loads. Set directly rather than
            // through checkAlerts because no listener can be registered yet.
            alerted[i] = computeAlerted(TYPES[i]);
        }
    }

    private final ReentrantLock getLock() {
        // Public getters are also called from methods that hold this lock; the lock being
        // reentrant lets them re-enter it.
        return BigLock.getLock();
    }

    /**
     * Brings the alerts in line with limits that were set while the store was being restored.
     */
    public void init(DiasporaContext context) {
        final ReentrantLock lock = getLock();
        lock.lock();
        try {
            checkAlerts();
        } finally {
            lock.unlock();
        }
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return description;
    }

//----------------------------------------------------------------------------------
//  Capacity and load
//----------------------------------------------------------------------------------

    public long getCapacity() {
        final ReentrantLock lock = getLock();
        lock.lock();
        try {
            return capacity;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Shrinking the capacity never removes cargo: the store may then hold more than it can carry.
     */
    public void setCapacity(long capacity) {
        final ReentrantLock lock = getLock();
        lock.lock();
        try {
            // Setting the same capacity changes nothing and notifies no one.
            if (this.capacity == capacity) {
                return;
            }
            this.capacity = capacity;
            ++storeSequenceNumber;
            for (FreightStoreCapacityListener listener : capacityListeners) {
                listener.freightStoreCapacityChanged(this);
            }
            // Limits and thresholds are shares of the capacity, so every alert and quote may move
            // with it.
            checkAlerts();
            fireQuotes();
        } finally {
            lock.unlock();
        }
    }

    public long getLoad() {
        final ReentrantLock lock = getLock();
        lock.lock();
        try {
            return load;
        } finally {
            lock.unlock();
        }
    }

    public long getLoad(FreightType type) {
        final ReentrantLock lock = getLock();
        lock.lock();
        try {
            return loads[type.ordinal()];
        } finally {
            lock.unlock();
        }
    }

    /**
     * Negative when the store holds more than its capacity.
     */
    public long getAvailableCapacity() {
        final ReentrantLock lock = getLock();
        lock.lock();
        try {
            return capacity - load;
        } finally {
            lock.unlock();
        }
    }

    /**
     * The space left for one type: the free capacity, further bounded by the type's limit. Never
     * negative.
     */
    public long getAvailableCapacity(FreightType type) {
        final ReentrantLock lock = getLock();
        lock.lock();
        try {
            long available = capacity - load;
            Long limit = getLimit(type);
            if (limit != null) {
                // Example: capacity 1000, load 900, a limit of 300 and 250 of the type held give
                // min(100, 50) = 50. A load over the limit gives a negative value, which is raised
                // to 0.
                available = Math.min(available, limit - loads[type.ordinal()]);
            }
            return Math.max(0L, available);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Returns a copy of the lots, one item per type and subtype, in the order they were first
     * stored.
     */
    public List<FreightItem> getItems() {
        final ReentrantLock lock = getLock();
        lock.lock();
        try {
            List<FreightItem> items = new ArrayList<FreightItem>(lots.size());
            for (Lot lot : lots) {
                items.add(new FreightItem(lot.type, lot.subType, lot.volume));
            }
            return items;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Changes each time the content or the capacity of the store changes, so a caller that found
     * the store short can skip retrying until it differs.
     */
    public int getStoreSequenceNumber() {
        final ReentrantLock lock = getLock();
        lock.lock();
        try {
            return storeSequenceNumber;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Changes each time munitions are added to the store.
     */
    public int getMunitionsReceivedSequenceNumber() {
        final ReentrantLock lock = getLock();
        lock.lock();
        try {
            return munitionsReceivedSequenceNumber;
        } finally {
            lock.unlock();
        }
    }

//----------------------------------------------------------------------------------
//  Limits
//----------------------------------------------------------------------------------

    public FreightStoreLimits getLimits() {
        final ReentrantLock lock = getLock();
        lock.lock();
        try {
            return limits;
        } finally {
            lock.unlock();
        }
    }

    public void setLimits(FreightStoreLimits limits) {
        final ReentrantLock lock = getLock();
        lock.lock();
        try {
            // Unlike setCapacity, this always raises the sequence number and reports every type,
            // even when the limits are equal.
            this.limits = limits;
            ++storeSequenceNumber;
            for (FreightType type : TYPES) {
                fireCapacityChanged(type);
            }
            checkAlerts();
            fireQuotes();
        } finally {
            lock.unlock();
        }
    }

    /**
     * The most of this type the store keeps, in SCU, or null when the type has no limit.
     */
    public Long getLimit(FreightType type) {
        final ReentrantLock lock = getLock();
        lock.lock();
        try {
            if (limits == null) {
                return null;
            }
            Integer bp = limits.getBPLimit(type);
            if (bp == null) {
                return null;
            }
            return share(capacity, bp);
        } finally {
            lock.unlock();
        }
    }

    private static final long share(long amount, int bp) {
        // Truncates toward zero. Example: amount 1001 with bp equal to half of
        // FreightStoreLimits.BP gives 500. Being computed in double, amounts above 2^53 are not
        // exact.
        return (long) ((double) amount * bp / FreightStoreLimits.BP);
    }

    /**
     * The amount the thresholds of a type are shares of: its limit, else the capacity.
     */
    private final long getThresholdBase(FreightType type) {
        Long limit = getLimit(type);
        return limit == null ? capacity : limit;
    }

    /**
     * The load of this type above its export threshold; 0 when the type is not exported.
     */
    public long getExportAmount(FreightType type) {
        final ReentrantLock lock = getLock();
        lock.lock();
        try {
            if (limits == null) {
                return 0L;
            }
            Integer bp = limits.getBPExportThreshold(type);
            if (bp == null) {
                return 0L;
            }
            // Example: a limit of 400 and an export threshold of half of it give 200; a load of
            // 350 exports 150.
            return Math.max(0L, loads[type.ordinal()] - share(getThresholdBase(type), bp));
        } finally {
            lock.unlock();
        }
    }

    /**
     * The amount of this type the store takes to reach its import threshold, bounded by the free
     * space; 0 when the type is not imported.
     */
    public long getImportAmount(FreightType type) {
        final ReentrantLock lock = getLock();
        lock.lock();
        try {
            if (limits == null) {
                return 0L;
            }
            Integer bp = limits.getBPImportThreshold(type);
            if (bp == null) {
                return 0L;
            }
            long wanted = share(getThresholdBase(type), bp) - loads[type.ordinal()];
            // Calls getAvailableCapacity(type), which re-enters the lock already held;
            // ReentrantLock allows this.
            return Math.max(0L, Math.min(wanted, getAvailableCapacity(type)));
        } finally {
            lock.unlock();
        }
    }

//----------------------------------------------------------------------------------
//  Alerts
//----------------------------------------------------------------------------------

    private final boolean computeAlerted(FreightType type) {
        if (alertsPacified || limits == null) {
            return false;
        }
        Integer bp = limits.getBPAlertThreshold(type);
        if (bp == null) {
            return false;
        }
        // Strictly below: a load equal to the threshold is not alerted.
        return loads[type.ordinal()] < share(getThresholdBase(type), bp);
    }

    /**
     * True while the load of the type is below its alert threshold and alerts are not pacified.
     */
    public boolean isAlerted(FreightType type) {
        final ReentrantLock lock = getLock();
        lock.lock();
        try {
            return alerted[type.ordinal()];
        } finally {
            lock.unlock();
        }
    }

    public boolean isAlertsPacified() {
        final ReentrantLock lock = getLock();
        lock.lock();
        try {
            return alertsPacified;
        } finally {
            lock.unlock();
        }
    }

    /**
     * While pacified, no type is alerted, so pacifying removes every current alert.
     */
    public void setAlertsPacified(boolean alertsPacified) {
        final ReentrantLock lock = getLock();
        lock.lock();
        try {
            this.alertsPacified = alertsPacified;
            checkAlerts();
        } finally {
            lock.unlock();
        }
    }

    public void addAlertListener(FreightStoreAlertListener listener) {
        // Listener lists are copy-on-write, so they can change while a notification walks them,
        // without the lock.
        alertListeners.add(listener);
    }

    /**
     * Tells the listener of every type that is alerted now, as if each alert had just been added.
     */
    public void imageAlertListener(FreightStoreAlertListener listener) {
        // Only sends the current alerts; the listener is not registered.
        final ReentrantLock lock = getLock();
        lock.lock();
        try {
            for (FreightType type : TYPES) {
                if (alerted[type.ordinal()]) {
                    listener.freightStoreLimitAlertAdded(this, type);
                }
            }
        } finally {
            lock.unlock();
        }
    }

    private final void checkAlert(FreightType type) {
        boolean now = computeAlerted(type);
        // Listeners hear only of changes, so alerted holds the last state announced and each add
        // is followed by a remove before the next add. They are called with the lock held.
        if (now != alerted[type.ordinal()]) {
            alerted[type.ordinal()] = now;
            for (FreightStoreAlertListener listener : alertListeners) {
                if (now) {
                    listener.freightStoreLimitAlertAdded(this, type);
                } else {
                    listener.freightStoreLimitAlertRemoved(this, type);
                }
            }
        }
    }

    private final void checkAlerts() {
        for (FreightType type : TYPES) {
            checkAlert(type);
        }
    }

//----------------------------------------------------------------------------------
//  Listeners
//----------------------------------------------------------------------------------

    public void addCapacityListener(FreightStoreCapacityListener listener) {
        capacityListeners.add(listener);
    }

    public void removeCapacityListener(FreightStoreCapacityListener listener) {
        capacityListeners.remove(listener);
    }

    /**
     * The listener is sent the current quotes at once.
     */
    public void addFreightStoreMarketListener(FreightStoreMarketListener listener) {
        final ReentrantLock lock = getLock();
        lock.lock();
        try {
            // Under the lock, so no fireQuotes can run between adding the listener and sending its
            // first image.
            marketListeners.add(listener);
            listener.quoteImage(this, getMarketQuotes());
        } finally {
            lock.unlock();
        }
    }

    public void removeFreightStoreMarketListener(FreightStoreMarketListener listener) {
        marketListeners.remove(listener);
    }

    /**
     * The store is no longer used: every listener is dropped.
     */
    public void destroy() {
        // Cargo, limits and sequence numbers stay as they are; only the notifications stop.
        capacityListeners.clear();
        marketListeners.clear();
        alertListeners.clear();
    }

    private final void fireCapacityChanged(FreightType type) {
        for (FreightStoreCapacityListener listener : capacityListeners) {
            listener.freightStoreCapacityChanged(this, type);
        }
    }

    private final void fireQuotes() {
        // Spares building the quotes when no one listens; all listeners receive the same list.
        if (marketListeners.isEmpty()) {
            return;
        }
        ArrayList<MarketQuote> quotes = getMarketQuotes();
        for (FreightStoreMarketListener listener : marketListeners) {
            listener.quoteImage(this, quotes);
        }
    }

    /**
     * One quote for each type the limits price for import or export, with the amounts the store
     * would take and give at present.
     */
    public ArrayList<MarketQuote> getMarketQuotes() {
        final ReentrantLock lock = getLock();
        lock.lock();
        try {
            ArrayList<MarketQuote> quotes = new ArrayList<MarketQuote>();
            if (limits == null) {
                return quotes;
            }
            for (FreightType type : TYPES) {
                Long importPrice = limits.getImportLimitPrice(type);
                Long exportPrice = limits.getExportLimitPrice(type);
                if (importPrice != null || exportPrice != null) {
                    quotes.add(new MarketQuote(type,
                                               importPrice, importPrice == null ? null : getImportAmount(type),
                                               exportPrice, exportPrice == null ? null : getExportAmount(type)));
                }
            }
            return quotes;
        } finally {
            lock.unlock();
        }
    }

//----------------------------------------------------------------------------------
//  Changing the content
//----------------------------------------------------------------------------------

    private final Lot findLot(FreightType type, FreightSubType subType) {
        for (Lot lot : lots) {
            // Lots are compared by type identity and subtype equality, which keeps one lot per
            // pair.
            if (lot.type == type && lot.subType.equals(subType)) {
                return lot;
            }
        }
        return null;
    }

    /**
     * Adds without any check or notification.
     */
    private final void put(FreightType type, FreightSubType subType, long volume) {
        // Callers only pass positive volumes. The capacity is not checked, so the load may pass
        // it.
        Lot lot = findLot(type, subType);
        if (lot == null) {
            lots.add(new Lot(type, subType, volume));
        } else {
            lot.volume += volume;
        }
        loads[type.ordinal()] += volume;
        load += volume;
    }

    /**
     * Takes up to amount from the lots of a type, of the given subtype only unless it is null,
     * recording the items taken. Returns the amount taken; does not notify.
     */
    private final long take(FreightType type, FreightSubType subType, long amount, List<FreightItem> taken) {
        long remaining = amount;
        Iterator<Lot> iter = lots.iterator();
        while (remaining > 0 && iter.hasNext()) {
            Lot lot = iter.next();
            if (lot.type == type && (subType == null || lot.subType.equals(subType))) {
                long t = Math.min(remaining, lot.volume);
                lot.volume -= t;
                remaining -= t;
                if (taken != null && t > 0) {
                    taken.add(new FreightItem(type, lot.subType, t));
                }
                // Emptied lots are removed, so the lots only hold positive volumes and getItems
                // returns no empty items.
                if (lot.volume <= 0) {
                    iter.remove();
                }
            }
        }
        // Less than amount when not enough is held; the loads are lowered once by the total taken.
        long total = amount - remaining;
        loads[type.ordinal()] -= total;
        load -= total;
        return total;
    }

    /**
     * Called after the load of a type changed.
     */
    private final void changed(FreightType type, boolean added) {
        // The sequence number is raised before the listeners run, so they already see the new
        // value.
        ++storeSequenceNumber;
        if (added && type.getFreightClass() == FreightClass.MUNITIONS) {
            ++munitionsReceivedSequenceNumber;
        }
        // Capacity listeners first, then the alert for the type, then the quotes, which read the
        // new load.
        fireCapacityChanged(type);
        checkAlert(type);
        fireQuotes();
    }

    /**
     * Adds the item as far as the space left for its type allows; the item keeps the rest.
     *
     * @return the amount added
     */
    public long addUpdate(FreightItem item) {
        return addUpdate(item, true);
    }

    /**
     * @param item the freight to add
     * @param checkCapacity whether the space left for the type bounds the amount; when false the
     *        whole item is added, even past the capacity
     * @return the amount added
     */
    public long addUpdate(FreightItem item, boolean checkCapacity) {
        final ReentrantLock lock = getLock();
        lock.lock();
        try {
            long amount = item.getVolume();
            if (checkCapacity) {
                amount = Math.min(amount, getAvailableCapacity(item.getType()));
            }
            // A zero or negative item volume, or no space for the type, adds nothing and notifies
            // no one.
            if (amount <= 0) {
                return 0L;
            }
            put(item.getType(), item.getSubType(), amount);
            // The item is changed in place: it keeps what did not fit.
            item.setVolume(item.getVolume() - amount);
            changed(item.getType(), true);
            return amount;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Throws away up to amount of the type, of any subtype.
     *
     * @return the amount thrown away
     */
    public long dump(FreightType type, long amount) {
        return dump(type, null, amount);
    }

    /**
     * Throws away up to amount of the type and subtype (null: of any subtype).
     *
     * @return the amount thrown away
     */
    public long dump(FreightType type, FreightSubType subType, long amount) {
        final ReentrantLock lock = getLock();
        lock.lock();
        try {
            // Nothing is announced unless something was actually taken.
            if (amount <= 0) {
                return 0L;
            }
            long dumped = take(type, subType, amount, null);
            if (dumped > 0) {
                changed(type, false);
            }
            return dumped;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Throws away whatever of each type lies above its limit.
     */
    public void dumpOverLimit() {
        final ReentrantLock lock = getLock();
        lock.lock();
        try {
            for (FreightType type : TYPES) {
                Long limit = getLimit(type);
                if (limit != null && loads[type.ordinal()] > limit) {
                    // Example: a limit of 300 and a load of 420 dump 120, of any subtype, from the
                    // oldest lots first.
                    dump(type, loads[type.ordinal()] - limit);
                }
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Some of the store's space has been destroyed: the cargo that no longer fits in what is left
     * is lost, a like share from every lot. The capacity itself is set again by the owner.
     */
    public void destroyCapacity(long amount) {
        final ReentrantLock lock = getLock();
        lock.lock();
        try {
            // Room left after the loss, never below zero; the capacity field itself is not changed
            // here.
            long excess = load - Math.max(0L, capacity - amount);
            if (excess <= 0 || load <= 0) {
                return;
            }
            double share = Math.min(1.0, (double) excess / load);
            // Works over a copy from getItems, because take removes emptied lots from the list
            // being walked. A type held in several lots is announced once per lot.
            for (FreightItem item : getItems()) {
                // Each lot loses its share rounded up, so the total lost is at least the excess
                // and at most one SCU per lot above it. Example: capacity 1000, load 800, amount
                // 500 leaves 500 of room, so the excess is 300 and the share 0.375; two lots of
                // 400 lose 150 each.
                long lost = (long) Math.ceil(item.getVolume() * share);
                if (take(item.getType(), item.getSubType(), lost, null) > 0) {
                    changed(item.getType(), false);
                }
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Takes up to amount of a type, of any subtypes.
     *
     * @param taken receives the items taken
     * @return the amount taken
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public long acquire(FreightType type, List taken, long amount) {
        final ReentrantLock lock = getLock();
        lock.lock();
        try {
            if (amount <= 0) {
                return 0L;
            }
            // taken receives FreightItem entries, one per lot touched.
            long acquired = take(type, null, amount, taken);
            if (acquired > 0) {
                changed(type, false);
            }
            return acquired;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Takes the materials of as many whole batches of the manifest as the store holds, up to
     * batches. Nothing is taken when not even one batch is held.
     *
     * @param manifest the materials of one batch
     * @param taken receives the freight items taken
     * @param batches the most batches wanted
     * @param missing receives the types that stop a further batch
     * @return the number of batches taken
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public long acquire(List<ManifestItem> manifest, List taken, long batches, List missing) {
        final ReentrantLock lock = getLock();
        lock.lock();
        try {
            if (batches <= 0) {
                return 0L;
            }
            long[] needed = new long[TYPES.length];
            for (ManifestItem item : manifest) {
                // A type listed more than once in the manifest has its volumes summed.
                needed[item.getType().ordinal()] += item.getVolume();
            }
            long possible = batches;
            for (FreightType type : TYPES) {
                long need = needed[type.ordinal()];
                if (need > 0) {
                    // Whole batches only, by integer division: 25 SCU held against 10 needed per
                    // batch gives 2.
                    long held = loads[type.ordinal()] / need;
                    // A type is reported as missing whenever it allows fewer than the batches
                    // wanted, even if some batches are still taken, and even when none are; it is
                    // added once only.
                    if (held < batches && !missing.contains(type)) {
                        missing.add(type);
                    }
                    possible = Math.min(possible, held);
                }
            }
            if (possible <= 0) {
                return 0L;
            }
            for (FreightType type : TYPES) {
                long need = needed[type.ordinal()];
                if (need > 0) {
                    // possible never exceeds any type's held batches, so this always takes the
                    // full need * possible.
                    take(type, null, need * possible, taken);
                    changed(type, false);
                }
            }
            return possible;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Takes the materials of one batch of the manifest, or nothing.
     *
     * @return true if the batch was taken
     */
    @SuppressWarnings("rawtypes")
    public boolean acquire(List<ManifestItem> manifest, List taken, List missing) {
        // True only when exactly one batch was taken; missing is filled either way.
        return acquire(manifest, taken, 1L, missing) == 1L;
    }

    /**
     * Moves up to amount of one type and subtype into another store, as far as the other store's
     * free capacity allows.
     *
     * @return the amount moved
     */
    public long transferTo(FreightType type, FreightSubType subType, long amount, FreightStore target) {
        return transferTo(type, subType, amount, target, true);
    }

    /**
     * @param checkCapacity when false the other store may be filled past its capacity
     * @return the amount moved
     * @throws IllegalArgumentException if the target is this store
     */
    public long transferTo(FreightType type, FreightSubType subType, long amount, FreightStore target, boolean checkCapacity) {
        // Checked before locking; a move into the same store would take and put back the same
        // lots.
        if (target == this) {
            throw new IllegalArgumentException("Cannot transfer " + type + " to the same store");
        }
        final ReentrantLock lock = getLock();
        lock.lock();
        try {
            long move = amount;
            if (checkCapacity) {
                // Bounded by the target's total free space, not by its limit for the type; a
                // target already over capacity has negative free space, which counts as none.
                move = Math.min(move, Math.max(0L, target.getAvailableCapacity()));
            }
            if (move <= 0) {
                return 0L;
            }
            List<FreightItem> taken = new LinkedList<FreightItem>();
            // With a null subtype the lots of every subtype of the type are taken, in lot order,
            // and each keeps its subtype in the target.
            long moved = take(type, subType, move, taken);
            if (moved > 0) {
                changed(type, false);
                for (FreightItem item : taken) {
                    // Added without a capacity check so that all that was taken lands in the
                    // target and nothing is lost between the stores. The target uses the same
                    // lock, which is re-entered here.
                    target.addUpdate(item, false);
                }
            }
            return moved;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Moves the whole content of this store into the other, whatever its capacity.
     */
    public void mergeWith(FreightStore target) {
        final ReentrantLock lock = getLock();
        lock.lock();
        try {
            for (FreightItem item : getItems()) {
                // Through transferTo, so merging a store with content into itself throws; an empty
                // store merged into itself does nothing.
                transferTo(item.getType(), item.getSubType(), item.getVolume(), target, false);
            }
        } finally {
            lock.unlock();
        }
    }

//----------------------------------------------------------------------------------
//  Trade
//----------------------------------------------------------------------------------

    /**
     * Splits an amount of a type over this store's lots, in lot order.
     */
    private final void addTradeItems(List<TradeItem> items, FreightType type, long amount, long pricePerUnit) {
        // Only proposes items; the lots are not changed. If amount exceeds what is held, the items
        // cover only what is held. Example: lots of 30 and 50 and an amount of 60 give items of 30
        // and 30.
        long remaining = amount;
        for (Lot lot : lots) {
            if (remaining <= 0) {
                break;
            }
            if (lot.type == type) {
                long t = Math.min(remaining, lot.volume);
                items.add(new TradeItem(type, lot.subType, t, pricePerUnit));
                remaining -= t;
            }
        }
    }

    /**
     * Between stores of one faction, each type this store exports goes free to the other while
     * the other imports it.
     */
    public List<TradeItem> getExportsToFriendly(FreightStore other) {
        return getExportsToFriendly(other, null);
    }

    /**
     * As getExportsToFriendly, for the types of the set only; a null set allows every type.
     */
    public List<TradeItem> getExportsToFriendly(FreightStore other, FreightTypeSet typeSet) {
        final ReentrantLock lock = getLock();
        lock.lock();
        try {
            List<TradeItem> items = new LinkedList<TradeItem>();
            for (FreightType type : TYPES) {
                if (typeSet == null || typeSet.contains(type)) {
                    // Free goods: a type moves only as far as both this store exports and the
                    // other imports it.
                    long amount = Math.min(getExportAmount(type), other.getImportAmount(type));
                    if (amount > 0) {
                        addTradeItems(items, type, amount, 0L);
                    }
                }
            }
            return items;
        } finally {
            lock.unlock();
        }
    }

    public boolean hasExportsToFriendly(FreightStore other) {
        return !getExportsToFriendly(other).isEmpty();
    }

    public boolean hasExportsToFriendly(FreightStore other, FreightTypeSet typeSet) {
        return !getExportsToFriendly(other, typeSet).isEmpty();
    }

    /**
     * Between stores of different factions, a type is sold while this store exports it and the
     * other imports it with an import limit price. The price is this store's export limit price,
     * if the buyer pays that much. A seller without an export limit price sells at the buyer's
     * price, unless the seller is the player, who only sells at a price set.
     *
     * @param sellerIsPlayer whether this store belongs to the player's faction
     */
    public List<TradeItem> getExportsToForeign(FreightStore other, boolean sellerIsPlayer) {
        return getExportsToForeign(other, null, sellerIsPlayer);
    }

    public List<TradeItem> getExportsToForeign(FreightStore other, FreightTypeSet typeSet, boolean sellerIsPlayer) {
        final ReentrantLock lock = getLock();
        lock.lock();
        try {
            List<TradeItem> items = new LinkedList<TradeItem>();
            FreightStoreLimits otherLimits = other.getLimits();
            if (limits == null || otherLimits == null) {
                return items;
            }
            for (FreightType type : TYPES) {
                if (typeSet != null && !typeSet.contains(type)) {
                    continue;
                }
                Long bid = otherLimits.getImportLimitPrice(type);
                if (bid == null) {
                    continue;
                }
                // Example: an ask of 10 and a bid of 12 sell at 10; an ask of 12 and a bid of 10
                // sell nothing.
                Long ask = limits.getExportLimitPrice(type);
                long price;
                if (ask == null) {
                    // The player's stores only sell at an export limit price that has been set.
                    if (sellerIsPlayer) {
                        continue;
                    }
                    price = bid;
                } else if (bid >= ask) {
                    price = ask;
                } else {
                    continue;
                }
                long amount = Math.min(getExportAmount(type), other.getImportAmount(type));
                if (amount > 0) {
                    addTradeItems(items, type, amount, price);
                }
            }
            return items;
        } finally {
            lock.unlock();
        }
    }

    public boolean hasExportsToForeign(FreightStore other) {
        // Judged as for a seller that is not the player.
        return !getExportsToForeign(other, false).isEmpty();
    }

    public boolean hasExportsToForeign(FreightStore other, FreightTypeSet typeSet) {
        return !getExportsToForeign(other, typeSet, false).isEmpty();
    }

    /**
     * Between stores of one faction, fills the other store up to its limits, whatever this
     * store's thresholds; types the other store does not limit are left alone.
     */
    public List<TradeItem> getDistributionToFriendly(FreightStore other) {
        final ReentrantLock lock = getLock();
        lock.lock();
        try {
            List<TradeItem> items = new LinkedList<TradeItem>();
            // The other store's free space is shared out over the types in enum order, so earlier
            // types are served first.
            long space = other.getAvailableCapacity();
            for (FreightType type : TYPES) {
                if (space <= 0) {
                    break;
                }
                if (other.getLimit(type) != null) {
                    // Offers this store's whole load of the type, whatever its own thresholds; the
                    // other store's space for the type already includes its limit.
                    long amount = Math.min(Math.min(loads[type.ordinal()], other.getAvailableCapacity(type)), space);
                    if (amount > 0) {
                        addTradeItems(items, type, amount, 0L);
                        space -= amount;
                    }
                }
            }
            return items;
        } finally {
            lock.unlock();
        }
    }

    /**
     * The freight this store hands over for the tribute demanded of it: of each type demanded,
     * as much as remains owed, is held, and fits the other store.
     */
    public List<TradeItem> getTributeFor(FreightStore other, Map<FreightType,FactionDemand> demands) {
        final ReentrantLock lock = getLock();
        lock.lock();
        try {
            List<TradeItem> items = new LinkedList<TradeItem>();
            for (Map.Entry<FreightType,FactionDemand> entry : demands.entrySet()) {
                FreightType type = entry.getKey();
                long owed = Long.MAX_VALUE;
                if (entry.getValue().getModel() instanceof TributeFactionDemandModel) {
                    BigInteger remaining = ((TributeFactionDemandModel) entry.getValue().getModel()).getRemainingQuantity();
                    // A remaining quantity of Long.MAX_VALUE or more, or a demand of another
                    // model, leaves the amount owed unbounded. A zero or negative remainder yields
                    // no item.
                    if (remaining.compareTo(BigInteger.valueOf(Long.MAX_VALUE)) < 0) {
                        owed = remaining.longValue();
                    }
                }
                // Each demanded type is bounded by the other store's whole free space on its own,
                // and by its total free space rather than its limit for the type.
                long amount = Math.min(owed, Math.min(loads[type.ordinal()], other.getAvailableCapacity()));
                if (amount > 0) {
                    addTradeItems(items, type, amount, 0L);
                }
            }
            return items;
        } finally {
            lock.unlock();
        }
    }

    public boolean hasTributeFor(FreightStore other, Map<FreightType,FactionDemand> demands) {
        return !getTributeFor(other, demands).isEmpty();
    }
}
