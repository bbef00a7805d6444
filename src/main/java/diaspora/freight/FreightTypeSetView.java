/*
 * Presents every FreightType against one FreightTypeSet as a table. Rows come from a cached
 * values() array, the In Set column asks the set live on each read, and the set's change listener
 * schedules an update of all rows on the event thread. isCellEditable is not overridden, so
 * AbstractTableModel keeps every cell read-only.
 */
package diaspora.freight;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.AbstractTableModel;

/**
 * Table model with one fixed row per FreightType, in declaration order, showing whether the type
 * is in the set. The rows refresh when the set changes.
 */
public class FreightTypeSetView
extends AbstractTableModel {
    /**
     * Cached once because values() returns a new array on each call; the row index equals the
     * ordinal.
     */
    private static final FreightType[] TYPES = FreightType.values();

    private static final int COL_TYPE = 0;
    private static final int COL_CLASS = 1;
    private static final int COL_SELECTED = 2;

    private final FreightTypeSet set;

    public FreightTypeSetView(FreightTypeSet set) {
        this.set = set;
        set.addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent e) {
                    SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                // The change event does not say which type changed, so every row
                                // is marked updated; the row count never changes, so an update
                                // event suffices.
                                fireTableRowsUpdated(0, TYPES.length - 1);
                            }
                        });
                }
            });
    }

    public FreightTypeSet getFreightTypeSet() {
        return set;
    }

    public FreightType getType(int row) {
        return TYPES[row];
    }

    @Override
    public int getRowCount() {
        return TYPES.length;
    }

    @Override
    public int getColumnCount() {
        return 3;
    }

    @Override
    public String getColumnName(int col) {
        switch (col) {
        case COL_TYPE: return "Type";
        case COL_CLASS: return "Class";
        case COL_SELECTED: return "In Set";
        default: return null;
        }
    }

    @Override
    public Class<?> getColumnClass(int col) {
        switch (col) {
        case COL_TYPE: return FreightType.class;
        case COL_CLASS: return FreightClass.class;
        // Boolean makes JTable show this column as checkboxes.
        case COL_SELECTED: return Boolean.class;
        default: return Object.class;
        }
    }

    @Override
    public Object getValueAt(int row, int col) {
        switch (col) {
        case COL_TYPE: return TYPES[row];
        case COL_CLASS: return TYPES[row].getFreightClass();
        case COL_SELECTED: return set.contains(TYPES[row]);
        default: return null;
        }
    }
}
