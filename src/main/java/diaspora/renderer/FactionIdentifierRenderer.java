/*
 * Renders a faction identifier as the faction name, with the faction's primary colour as
 * background and its secondary colour as text. An empty cell shows a placeholder that is set at
 * construction, "--" by default, in the table's ordinary colours.
 */
package diaspora.renderer;

import diaspora.faction.FactionColours;
import diaspora.faction.FactionIdentifier;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class FactionIdentifierRenderer extends DefaultTableCellRenderer {

    private final String nullDisplay;

    /**
     * The constructor.
     */
    public FactionIdentifierRenderer() {
        this("--");
    }

    /**
     * The constructor with a custom text for the null value.
     *
     * @param nullDisplay The text to display when value is null.
     */
    public FactionIdentifierRenderer(final String nullDisplay) {
        super();
        this.nullDisplay = nullDisplay;
    }

    @Override
    public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected,
            final boolean hasFocus, final int row, final int column) {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        // A cast of null succeeds, so the null check can safely follow it.
        FactionIdentifier identifier = (FactionIdentifier) value;
        if (identifier == null) {
            setText(nullDisplay);

            // DefaultTableCellRenderer stores the last setBackground/setForeground values as its
            // unselected colours, so without this reset an empty cell would inherit the colours of
            // the previous faction.
            if (isSelected) {
                setBackground(table.getSelectionBackground());
                setForeground(table.getSelectionForeground());
            } else {
                setBackground(table.getBackground());
                setForeground(table.getForeground());
            }
        } else {
            setText(identifier.getName());

            FactionColours factionColours = identifier.getFactionColours();
            // Selected rows keep the faction colour, only darker, instead of the table's selection
            // colour that the superclass set.
            if (isSelected) {
                setBackground(factionColours.getPrimaryColor().darker());
            } else {
                setBackground(factionColours.getPrimaryColor());
            }
            setForeground(factionColours.getSecondaryColor());
        }
        return this;
    }
}
