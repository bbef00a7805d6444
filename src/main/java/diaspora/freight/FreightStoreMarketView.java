/*
 * Shows a freight store's market quotes as a Swing table. The constructor registers with the
 * store, and each quoteImage call swaps in the store's new quote list on the event thread and
 * fires a full data change. The getters then read that list by row, so rows follow the order of
 * the list the store sends. dispose unregisters from the store.
 */
package diaspora.freight;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

/**
 * Table model of a freight store's market quotes, one row per quoted type. It listens to the
 * store until disposed.
 */
public class FreightStoreMarketView
extends AbstractTableModel
implements FreightStoreMarketListener {
    /**
     * Column indexes shared by getColumnName, getColumnClass and getValueAt; getColumnCount
     * returns a fixed 6, so a new column needs a new index here and a higher count there.
     */
    private static final int COL_TYPE = 0;
    private static final int COL_CLASS = 1;
    private static final int COL_IMPORT_PRICE = 2;
    private static final int COL_IMPORT_SIZE = 3;
    private static final int COL_EXPORT_PRICE = 4;
    private static final int COL_EXPORT_SIZE = 5;

    private final FreightStore store;

    /**
     * Replaced wholesale on the event thread, never edited in place.
     */
    private List<MarketQuote> quotes = new ArrayList<MarketQuote>();

    /**
     * Field initializers run before this body, and store is set before registering, so quotes is
     * already an empty list if the store calls back during registration.
     */
    public FreightStoreMarketView(FreightStore store) {
        this.store = store;
        store.addFreightStoreMarketListener(this);
    }

    /**
     * May be called on any thread; the swap and fireTableDataChanged are posted to the event
     * thread, so the table never sees the list change between getRowCount and getValueAt.
     */
    public void quoteImage(FreightStore freightStore, final ArrayList<MarketQuote> quotes) {
        SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    FreightStoreMarketView.this.quotes = quotes;
                    fireTableDataChanged();
                }
            });
    }

    @Override
    public int getRowCount() {
        return quotes.size();
    }

    @Override
    public int getColumnCount() {
        return 6;
    }

    @Override
    public String getColumnName(int col) {
        switch (col) {
        case COL_TYPE: return "Type";
        case COL_CLASS: return "Class";
        case COL_IMPORT_PRICE: return "Import Price";
        case COL_IMPORT_SIZE: return "Import Size (SCU)";
        case COL_EXPORT_PRICE: return "Export Price";
        case COL_EXPORT_SIZE: return "Export Size (SCU)";
        default: return "col " + col;
        }
    }

    @Override
    public Class<?> getColumnClass(int col) {
        switch (col) {
        case COL_TYPE: return FreightType.class;
        case COL_CLASS: return FreightClass.class;
        // Both price columns and both size columns fall to this default, so all four are declared
        // as Long.
        default: return Long.class;
        }
    }

    @Override
    public Object getValueAt(int row, int col) {
        MarketQuote quote = quotes.get(row);
        switch (col) {
        case COL_TYPE: return quote.getType();
        case COL_CLASS: return quote.getType().getFreightClass();
        case COL_IMPORT_PRICE: return quote.getImportLimitPrice();
        case COL_IMPORT_SIZE: return quote.getImportSize();
        case COL_EXPORT_PRICE: return quote.getExportLimitPrice();
        case COL_EXPORT_SIZE: return quote.getExportSize();
        // Unknown columns yield null, matching the "col n" name getColumnName gives them.
        default: return null;
        }
    }

    /**
     * Stops listening to the store; queued refreshes may still run afterwards.
     */
    public void dispose() {
        store.removeFreightStoreMarketListener(this);
    }
}
