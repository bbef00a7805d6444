/*
 * Renders a freight item by its description, coloured by the freight class of the item's type, and
 * darkens that colour for selected rows.
 */
package diaspora.renderer;

import diaspora.DiasporaContext;
import diaspora.faction.Faction;
import diaspora.freight.FreightItem;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class FreightItemRenderer extends DefaultTableCellRenderer {

    private final DiasporaContext context;
    private final Faction faction;

    /**
     * The constructor.
     *
     * @param context The context.
     * @param faction The faction.
     */
    public FreightItemRenderer(final DiasporaContext context, final Faction faction) {
        super();

        this.context = context;
        this.faction = faction;
    }

    @Override
    public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected,
            final boolean hasFocus, final int row, final int column) {
        Component component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        // The same component is reused for every cell, so an empty cell clears the tooltip and
        // resets the colours to the default grey.
        if (value == null) {
            setText("--");
            setToolTipText(null);
            FreightClassUtil.applyColor(this, null);
        } else {
            FreightItem item = (FreightItem) value;
            setText(item.getDescription());
            // The colour comes from the class of the item's type, so items whose types are in the
            // same class share one colour.
            FreightClassUtil.applyColor(this, item.getType().getFreightClass());
        }

        // This follows applyColor so that it darkens the class colour rather than the superclass
        // selection background.
        if (isSelected) {
            setBackground(getBackground().darker());
        }

        return component;
    }
}
