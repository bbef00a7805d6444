package diaspora.freight;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;

/**
 * A named set of per-type rules that a faction hands to its freight stores. Limits and thresholds
 * are in basis points (‱): a limit is a share of the store's capacity, and the import, export and
 * alert thresholds are shares of that limit (of the capacity where the type has no limit). The
 * limit prices bound what a store pays when importing from, or asks when exporting to, a foreign
 * store. One set is shared by every store that uses it.
 */
public class FreightStoreLimits {
    /**
     * Basis points of a whole, so 10000 is 100%. For example, a limit of 500 is 5% of the
     * capacity, and an import threshold of 10000 is the whole limit.
     */
    public static final int BP = 10000;

    private final EnumMap<FreightType,Integer> limits =
        new EnumMap<FreightType,Integer>(FreightType.class);
    private final EnumMap<FreightType,Integer> importThresholds =
        new EnumMap<FreightType,Integer>(FreightType.class);
    private final EnumMap<FreightType,Integer> exportThresholds =
        new EnumMap<FreightType,Integer>(FreightType.class);
    private final EnumMap<FreightType,Integer> alertThresholds =
        new EnumMap<FreightType,Integer>(FreightType.class);
    private final EnumMap<FreightType,Long> importLimitPrices =
        new EnumMap<FreightType,Long>(FreightType.class);
    private final EnumMap<FreightType,Long> exportLimitPrices =
        new EnumMap<FreightType,Long>(FreightType.class);

    public FreightStoreLimits() {
    }

    /**
     * Restores limits from their persistent form, keyed by freight type name. Names that are not
     * freight types are skipped.
     */
    public FreightStoreLimits(Map<String,Integer> limits,
                              Map<String,Integer> importThresholds,
                              Map<String,Integer> exportThresholds,
                              Map<String,Integer> alertThresholds,
                              Map<String,? extends Number> importLimitPrices,
                              Map<String,? extends Number> exportLimitPrices) {
        // Unknown names and null values are dropped. A renamed FreightType constant therefore
        // loses its saved rules.
        restore(limits, this.limits);
        restore(importThresholds, this.importThresholds);
        restore(exportThresholds, this.exportThresholds);
        restore(alertThresholds, this.alertThresholds);
        restorePrices(importLimitPrices, this.importLimitPrices);
        restorePrices(exportLimitPrices, this.exportLimitPrices);
    }

    /**
     * Adds to the target map without clearing it first.
     */
    private static final void restore(Map<String,Integer> from, EnumMap<FreightType,Integer> to) {
        for (Entry<String,Integer> e : from.entrySet()) {
            FreightType type = getType(e.getKey());
            if (type != null && e.getValue() != null) {
                to.put(type, e.getValue());
            }
        }
    }

    private static final void restorePrices(Map<String,? extends Number> from, EnumMap<FreightType,Long> to) {
        for (Entry<String,? extends Number> e : from.entrySet()) {
            FreightType type = getType(e.getKey());
            if (type != null && e.getValue() != null) {
                to.put(type, e.getValue().longValue());
            }
        }
    }

    /**
     * Only unknown names become null. A null name still throws.
     */
    private static final FreightType getType(String name) {
        try {
            return FreightType.valueOf(name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Copies into a TreeMap, so saves list types in name order whatever the enum order is. Later
     * edits to the limits do not show in the returned map, and callers cannot change it.
     */
    private static final <V> Map<String,V> persistent(EnumMap<FreightType,V> m) {
        Map<String,V> val = new TreeMap<String,V>();
        for (Entry<FreightType,V> e : m.entrySet()) {
            val.put(e.getKey().name(), e.getValue());
        }
        return Collections.unmodifiableMap(val);
    }

    /**
     * Null removes the entry rather than storing it, so a getter returning null always means "no
     * rule".
     */
    private static final <V> void put(EnumMap<FreightType,V> m, FreightType type, V value) {
        if (value == null) {
            m.remove(type);
        } else {
            m.put(type, value);
        }
    }

    /**
     * Sets the share of the capacity, in ‱, that the store keeps of this type.
     */
    public synchronized void setBPLimit(FreightType type, int limit) {
        // Takes an int, so this can change a type's limit but never remove it.
        limits.put(type, limit);
    }

    /**
     * Null for no limit.
     */
    public synchronized Integer getBPLimit(FreightType type) {
        return limits.get(type);
    }

    /**
     * The load, in ‱ of the limit, below which the store imports; null never imports.
     */
    public synchronized void setBPImportThreshold(FreightType type, Integer threshold) {
        put(importThresholds, type, threshold);
    }

    public synchronized Integer getBPImportThreshold(FreightType type) {
        return importThresholds.get(type);
    }

    /**
     * The load, in ‱ of the limit, above which the store exports; null never exports.
     */
    public synchronized void setBPExportThreshold(FreightType type, Integer threshold) {
        put(exportThresholds, type, threshold);
    }

    public synchronized Integer getBPExportThreshold(FreightType type) {
        return exportThresholds.get(type);
    }

    /**
     * The load, in ‱ of the limit, below which the store raises an alert; null never alerts.
     */
    public synchronized void setBPAlertThreshold(FreightType type, Integer threshold) {
        put(alertThresholds, type, threshold);
    }

    public synchronized Integer getBPAlertThreshold(FreightType type) {
        return alertThresholds.get(type);
    }

    /**
     * The import limit price is the most the store pays a foreign seller per unit, the export
     * limit price the least it takes from a foreign buyer. Null leaves the side closed.
     */
    public synchronized void setLimitPrices(FreightType type, Long importLimitPrice, Long exportLimitPrice) {
        // Both sides are always set together. Pass the current value to keep a side unchanged.
        put(importLimitPrices, type, importLimitPrice);
        put(exportLimitPrices, type, exportLimitPrice);
    }

    public synchronized Long getImportLimitPrice(FreightType type) {
        return importLimitPrices.get(type);
    }

    public synchronized Long getExportLimitPrice(FreightType type) {
        return exportLimitPrices.get(type);
    }

    /**
     * Snapshot taken under the lock, so it is consistent with concurrent setters.
     */
    public synchronized Map<String,Integer> getPersistenceLimits() {
        return persistent(limits);
    }

    public synchronized Map<String,Integer> getPersistenceImportThresholds() {
        return persistent(importThresholds);
    }

    public synchronized Map<String,Integer> getPersistenceExportThresholds() {
        return persistent(exportThresholds);
    }

    public synchronized Map<String,Integer> getPersistenceAlertThresholds() {
        return persistent(alertThresholds);
    }

    public synchronized Map<String,Long> getPersistenceImportLimitPrices() {
        return persistent(importLimitPrices);
    }

    public synchronized Map<String,Long> getPersistenceExportLimitPrices() {
        return persistent(exportLimitPrices);
    }
}
