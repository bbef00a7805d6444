/*
 * Presents a Manifest's per-freight-type volumes as a read-only Swing table model with one row per
 * FreightType constant and three columns: type, its freight class, and volume. Rows never change
 * in number. Only the volume array changes, and it is swapped whole. Each update method takes a
 * replacement array, installs it and fires the matching table event inside an invokeLater task, so
 * the array is only reassigned on the Swing event thread. Construction registers the view with a
 * non-null manifest, and dispose unregisters it.
 */
package diaspora.freight;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

public class ManifestView 
extends AbstractTableModel 
{
    private Manifest manifest;

    /**
     * Row index equals position in FreightType.values(), fixed at class load, so row r always
     * shows TYPES[r].
     */
    private static final FreightType[] TYPES =
        FreightType.values();

    
    /**
     * Indexed like TYPES and all zero until an update supplies an array; a replacement shorter
     * than TYPES would make getValueAt and getItem throw for the missing rows.
     */
    private long[] volumes =
        new long[TYPES.length];

    private static final int COL_TYPE = 0;
    private static final int COL_CLASS = 1;
    private static final int COL_VOLUME = 2;


    /**
     * Without a manifest nothing is registered, and dispose does nothing.
     */
    public ManifestView() {
        this(null);
    }
    
    public ManifestView(Manifest manifest) {
        this.manifest = manifest;
        if (manifest != null) {
            manifest.addView(this);
        }
        // Queued rather than fired directly so a table attached after the constructor returns
        // still gets a full refresh.
        SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    ManifestView.this.
                        fireTableDataChanged();
                }
            });
    }

    public FreightType getType(int row) {
        return TYPES[row];
    }

    /**
     * Builds a new item from the current snapshot each call, so it does not track later volume
     * changes.
     */
    public ManifestItem getItem(int row) {
        return new ManifestItem(TYPES[row], 
                                volumes[row]);
    }

    public Manifest getManifest() {
        return manifest;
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
        case COL_VOLUME: return "Volume (SCU)";
        default: return "col " + col;
        }
    }

    @Override
    public Class<?> getColumnClass(int col) {
        switch (col) {
        case COL_TYPE: return FreightType.class;
        case COL_CLASS: return FreightClass.class;
        case COL_VOLUME: return Long.class;
        default: return Object.class;
        }
    }
    

    @Override
    public Object getValueAt(int row, int col) {
        switch (col) {
        case COL_TYPE: return TYPES[row];
        case COL_CLASS: return TYPES[row].getFreightClass();
        // Autoboxed to Long, matching getColumnClass so the table picks the Long renderer.
        case COL_VOLUME: return volumes[row];
        default: return null;
        }
    }

    /**
     * The array is stored as given, not copied, so the caller must not modify it after passing it
     * in.
     */
    public void rowsUpdated(final int firstRow,
                            final int lastRow,
                            final long[] volumesCopy) {
        SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    volumes = volumesCopy;
                    fireTableRowsUpdated(firstRow, 
                                         lastRow);
                }
            });
    }

    public void rowsInserted(final int firstRow,
                             final int lastRow,
                             final long[] volumesCopy) {
        SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    volumes = volumesCopy;
                    fireTableRowsInserted(firstRow, 
                                          lastRow);
                }
            });
    }

    public void rowsDeleted(final int firstRow,
                            final int lastRow,
                            final long[] volumesCopy) {
        SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    volumes = volumesCopy;
                    fireTableRowsDeleted(firstRow, 
                                         lastRow);
                }
            });
    }

    public void tableDataChanged(final long[] volumesCopy) {
        SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    volumes = volumesCopy;
                    fireTableDataChanged();
                }
            });  
    }

    /**
     * Call once when the view is no longer shown; afterwards the manifest no longer holds this
     * view.
     */
    public void dispose() {
        if (manifest != null) {
            manifest.removeView(this);
        }
    }


}
