/*
 * Renders a freight class as its name, in that class's colours from FreightClassUtil, with the
 * background darkened for selected rows.
 */
package diaspora.renderer;

import diaspora.freight.FreightClass;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders a freight class.
 */
public class FreightClassRenderer extends DefaultTableCellRenderer {

    /**
     * The constructor.
     */
    public FreightClassRenderer() {
        super();
    }

    @Override
    public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected,
            final boolean hasFocus, final int row, final int column) {
        Component component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        // An empty cell shows "--" on the default grey, and any tooltip left from an earlier cell
        // is removed.
        if (value == null) {
            setText("--");
            setToolTipText(null);
            FreightClassUtil.applyColor(this, null);
        } else {
            FreightClass fc = (FreightClass) value;
            setText(fc.toString());
            FreightClassUtil.applyColor(this, fc);
        }

        // This must come after applyColor, which replaces the selection background set by the
        // superclass, so a selected cell shows a darker class colour.
        if (isSelected) {
            setBackground(getBackground().darker());
        }

        return component;
    }
}
