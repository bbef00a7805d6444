/*
 * Renders a faction as its name, with its primary colour as background and its secondary colour as
 * text; selection darkens the primary colour. An empty cell shows "--" in the table's ordinary
 * colours.
 */
package diaspora.renderer;

import diaspora.faction.Faction;
import diaspora.faction.FactionColours;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class FactionRenderer extends DefaultTableCellRenderer {

    /**
     * The constructor.
     */
    public FactionRenderer() {
        super();
    }

    @Override
    public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected,
            final boolean hasFocus, final int row, final int column) {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        Faction faction = (Faction) value;
        if (faction == null) {
            setText("--");

            // The table colours must be restored explicitly, because DefaultTableCellRenderer
            // stores earlier setBackground/setForeground calls as its unselected colours, and a
            // faction drawn earlier would otherwise leave its colours behind.
            if (isSelected) {
                setBackground(table.getSelectionBackground());
                setForeground(table.getSelectionForeground());
            } else {
                setBackground(table.getBackground());
                setForeground(table.getForeground());
            }
        } else {
            setText(faction.getName());

            FactionColours factionColours = faction.getFactionColours();
            if (isSelected) {
                setBackground(factionColours.getPrimaryColor().darker());
            } else {
                setBackground(factionColours.getPrimaryColor());
            }
            // The text uses the secondary faction colour whether or not the row is selected.
            setForeground(factionColours.getSecondaryColor());
        }
        return this;
    }
}
