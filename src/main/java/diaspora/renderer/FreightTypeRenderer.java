/*
 * Renders a freight type by name in the colours of its freight class, darkened when the row is
 * selected, and shows "--" on grey for an empty cell.
 */
package diaspora.renderer;

import diaspora.freight.FreightType;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders a freight type.
 */
public class FreightTypeRenderer extends DefaultTableCellRenderer {

    /**
     * The constructor.
     */
    public FreightTypeRenderer() {
        super();
    }

    @Override
    public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected,
            final boolean hasFocus, final int row, final int column) {
        Component component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        if (value == null) {
            setText("--");
            setToolTipText(null);
            FreightClassUtil.applyColor(this, null);
        } else {
            FreightType type = (FreightType) value;
            setText(type.toString());
            // The colour is chosen by the type's class, not by the type itself, so all types in
            // one class look the same.
            FreightClassUtil.applyColor(this, type.getFreightClass());
        }

        // This must follow applyColor, which replaces the selection background set by the
        // superclass.
        if (isSelected) {
            setBackground(getBackground().darker());
        }

        return component;
    }
}
