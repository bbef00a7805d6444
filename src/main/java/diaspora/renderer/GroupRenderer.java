/*
 * Renders a group by its toString text, with the group's primary colour as background and its
 * secondary colour as text. An empty cell shows a placeholder in the table's ordinary colours. The
 * placeholder is fixed at construction and defaults to "--".
 */
package diaspora.renderer;

import diaspora.faction.Group;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class GroupRenderer extends DefaultTableCellRenderer {

    private final String nullDisplay;

    /**
     * The constructor.
     */
    public GroupRenderer() {
        this("--");
    }

    /**
     * The constructor with a custom text for the null value.
     *
     * @param nullDisplay The text to display when value is null.
     */
    public GroupRenderer(final String nullDisplay) {
        super();
        this.nullDisplay = nullDisplay;
    }

    @Override
    public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected,
            final boolean hasFocus, final int row, final int column) {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        // A cast of null succeeds, so the null check after it is reached safely.
        Group group = (Group) value;
        if (value == null) {
            setText(nullDisplay);

            // These calls reset the colours that DefaultTableCellRenderer would otherwise keep
            // from the last setBackground/setForeground call made for a group.
            if (isSelected) {
                setBackground(table.getSelectionBackground());
                setForeground(table.getSelectionForeground());
            } else {
                setBackground(table.getBackground());
                setForeground(table.getForeground());
            }
        } else {
            setText(group.toString());

            // Selection darkens the group's own colour instead of using the table's selection
            // colour.
            if (isSelected) {
                setBackground(group.getPrimaryColor().darker());
            } else {
                setBackground(group.getPrimaryColor());
            }
            setForeground(group.getSecondaryColor());
        }
        return this;
    }
}
