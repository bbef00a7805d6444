/*
 * Renders a faction alert type with its primary colour as background and its secondary colour as
 * text, darkening the background for selected rows. An empty cell shows "--" in the table's
 * ordinary colours.
 */
package diaspora.renderer;

import diaspora.faction.FactionAlertType;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders a FactionAlertType.
 */
public class FactionAlertTypeRenderer extends DefaultTableCellRenderer {

    /**
     * Constructor.
     */
    public FactionAlertTypeRenderer() {
        super();
    }

    @Override
    public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected,
            final boolean hasFocus, final int row, final int column) {
        Component component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        FactionAlertType type = (FactionAlertType) value;
        // DefaultTableCellRenderer keeps any setBackground/setForeground value as its unselected
        // colour, so after an alert type has been drawn, the superclass alone would reuse that
        // colour; these calls restore the table's own colours explicitly.
        if (value == null) {
            setText("--");
            if (isSelected) {
                setBackground(table.getSelectionBackground());
                setForeground(table.getSelectionForeground());
            } else {
                setBackground(table.getBackground());
                setForeground(table.getForeground());
            }
        } else {
            setText(type.toString());
            if (isSelected) {
                setBackground(type.getPrimaryColor().darker());
            } else {
                setBackground(type.getPrimaryColor());
            }
            setForeground(type.getSecondaryColor());
        }

        return component;
    }
}
