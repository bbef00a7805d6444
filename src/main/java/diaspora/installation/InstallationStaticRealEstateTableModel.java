/*
 * Presents a single read-only table row that summarises an installation's real estate: its module
 * count, its free modules, and its hull integrity as remaining volume over total volume.
 * getValueAt reads the backing model on every call, so the row shows current values without any
 * caching.
 */
package diaspora.installation;

import diaspora.renderer.LongProgress;

import javax.swing.table.AbstractTableModel;

public class InstallationStaticRealEstateTableModel extends AbstractTableModel {
    private final InstallationRealEstateModel model;

    public InstallationStaticRealEstateTableModel(InstallationRealEstateModel model) {
        this.model = model;
    }

    @Override
    public Class<?> getColumnClass(int column) {
        return switch (column) {
            case 0, 1 -> Long.class;
            case 2 -> LongProgress.class;
            default -> Object.class;
        };
    }

    @Override
    public int getColumnCount() {
        return 3;
    }

    @Override
    public String getColumnName(int i) {
        return switch (i) {
            case 0 -> "Modules";
            case 1 -> "Free";
            case 2 -> "Hull Integrity";
            default -> "Column " + i;
        };
    }

    @Override
    public int getRowCount() {
        return 1;
    }

    @Override
    public Object getValueAt(int row, int column) {
        return switch (column) {
            case 0 -> model.getModules();
            // Negative free counts are shown as 0.
            case 1 -> Math.max(0L, model.getSpecifiedFreeModules());
            // The hull integrity is remaining volume over total volume. For example, volume 100
            // and damage 30 give a progress of 70 of 100.
            case 2 -> new LongProgress(model.getVolume() - model.getDamage(), model.getVolume());
            default -> null;
        };
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return false;
    }
}
