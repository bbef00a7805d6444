/*
 * Renders a government by its toString text, with its primary colour as background (darker when
 * selected) and its secondary colour as text. An empty cell shows "--" in the table's ordinary
 * colours.
 */
package diaspora.renderer;

import diaspora.faction.Government;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class GovernmentRenderer extends DefaultTableCellRenderer {

    /**
     * The constructor.
     */
    public GovernmentRenderer() {
        super();
    }

    @Override
    public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected,
            final boolean hasFocus, final int row, final int column) {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        Government government = (Government) value;
        if (value == null) {
            setText("--");

            // The table colours are reset explicitly because DefaultTableCellRenderer keeps the
            // last setBackground/setForeground values as its unselected colours, which a
            // government drawn earlier would otherwise leave in place.
            if (isSelected) {
                setBackground(table.getSelectionBackground());
                setForeground(table.getSelectionForeground());
            } else {
                setBackground(table.getBackground());
                setForeground(table.getForeground());
            }
        } else {
            setText(government.toString());

            if (isSelected) {
                setBackground(government.getColours().getPrimaryColor().darker());
            } else {
                setBackground(government.getColours().getPrimaryColor());
            }
            // The text uses the secondary colour whether or not the row is selected.
            setForeground(government.getColours().getSecondaryColor());
        }
        return this;
    }
}
