/*
 * Shows a freight store's contents as a four-column Swing table and keeps it current. The
 * constructor registers for capacity events and posts a first load. Each event, for one type or
 * the whole store, posts a full reload to the event thread. That reload swaps in a new item list
 * and a matching limit list, then tells the table to redraw.
 */
package diaspora.freight;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

/**
 * Table model of the lots in a freight store, one row per type and subtype, refreshed whenever
 * the store's content or capacity changes until disposed.
 */
public class FreightStoreContentsView
extends AbstractTableModel
implements FreightStoreCapacityListener {
    private static final int COL_ITEM = 0;
    private static final int COL_CLASS = 1;
    private static final int COL_VOLUME = 2;
    private static final int COL_LIMIT = 3;

    private final FreightStore store;

    /**
     * Snapshot of the store, replaced wholesale on the event thread.
     */
    private List<FreightItem> items = new ArrayList<FreightItem>();
    /**
     * Index-aligned with items: limits.get(row) belongs to items.get(row). Both lists start empty,
     * so the table has no rows until the first posted refresh runs.
     */
    private List<Long> limits = new ArrayList<Long>();

    public FreightStoreContentsView(FreightStore store) {
        this.store = store;
        store.addCapacityListener(this);
        refresh();
    }

    /**
     * The item shown in a model row.
     */
    public FreightItem getItem(int row) {
        return items.get(row);
    }

    private final void refresh() {
        // The store is read and both lists replaced inside the posted task, so they change
        // together on the event thread. Every event posts its own full reload: three quick changes
        // mean three reloads.
        SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    List<FreightItem> newItems = store.getItems();
                    List<Long> newLimits = new ArrayList<Long>(newItems.size());
                    for (FreightItem item : newItems) {
                        // The lookup is by type, so rows sharing a type show the same limit.
                        newLimits.add(store.getLimit(item.getType()));
                    }
                    items = newItems;
                    limits = newLimits;
                    fireTableDataChanged();
                }
            });
    }

    public void freightStoreCapacityChanged(FreightStore freightStore, FreightType freightType) {
        refresh();
    }

    public void freightStoreCapacityChanged(FreightStore freightStore) {
        refresh();
    }

    @Override
    public int getRowCount() {
        return items.size();
    }

    @Override
    public int getColumnCount() {
        // Must stay in step with the four COL_ constants.
        return 4;
    }

    @Override
    public String getColumnName(int col) {
        switch (col) {
        case COL_ITEM: return "Item";
        case COL_CLASS: return "Class";
        case COL_VOLUME: return "Volume (SCU)";
        case COL_LIMIT: return "Limit (SCU)";
        default: return "col " + col;
        }
    }

    @Override
    public Class<?> getColumnClass(int col) {
        switch (col) {
        case COL_ITEM: return FreightItem.class;
        case COL_CLASS: return FreightClass.class;
        default: return Long.class;
        }
    }

    @Override
    public Object getValueAt(int row, int col) {
        FreightItem item = items.get(row);
        switch (col) {
        case COL_ITEM: return item;
        case COL_CLASS: return item.getType().getFreightClass();
        case COL_VOLUME: return item.getVolume();
        case COL_LIMIT: return limits.get(row);
        default: return null;
        }
    }

    /**
     * Stops listening to the store.
     */
    public void dispose() {
        // A refresh posted before this call still runs afterwards.
        store.removeCapacityListener(this);
    }
}
