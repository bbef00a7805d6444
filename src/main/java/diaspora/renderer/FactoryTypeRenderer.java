/*
 * Renders a factory type as its name, coloured by the freight class that matches the factory's
 * kind, with an HTML tooltip listing construction materials when the type has construction
 * parameters. The superclass call first supplies default text and colours. This method then
 * overwrites the text, tooltip and colours, and darkens the chosen background for selected rows.
 */
package diaspora.renderer;

import diaspora.freight.FreightClass;
import diaspora.freight.ManifestUtil;
import diaspora.installation.factory.FactoryConstructionParameters;
import diaspora.installation.factory.FactoryType;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders a factory type.
 */
public class FactoryTypeRenderer extends DefaultTableCellRenderer {

    /**
     * The constructor.
     */
    public FactoryTypeRenderer() {
        super();
    }

    @Override
    public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected,
            final boolean hasFocus, final int row, final int column) {
        Component component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        // The renderer component is shared by all cells, so the empty case clears the tooltip and
        // colours a previous factory type may have left.
        if (value == null) {
            setText("--");
            setToolTipText(null);
            FreightClassUtil.applyColor(this, null);
        } else {
            FactoryType type = (FactoryType) value;
            setText(type.toString());

            // Types without construction parameters get no tooltip, instead of keeping the one
            // shown for the last cell.
            FactoryConstructionParameters constructionParameters = type.getConstructionParameters();
            if (constructionParameters != null) {
                setToolTipText("<html>Requirements:<br>" + ManifestUtil.manifestToHTMLTable(constructionParameters.getMaterials()) + "</html>");
            } else {
                setToolTipText(null);
            }

            // Each listed factory type maps to the freight class of the same kind, for example
            // Refinery to REFINED_RESOURCES; any type not listed gets the default grey.
            switch (type) {
            case Extraction:
                FreightClassUtil.applyColor(this, FreightClass.RAW_RESOURCES);
                break;
            case Agricultural:
                FreightClassUtil.applyColor(this, FreightClass.AGRICULTURE);
                break;
            case Chemicals:
                FreightClassUtil.applyColor(this, FreightClass.CHEMICALS);
                break;
            case Components:
                FreightClassUtil.applyColor(this, FreightClass.COMPONENTS);
                break;
            case Materials:
                FreightClassUtil.applyColor(this, FreightClass.MATERIALS);
                break;
            case Refinery:
                FreightClassUtil.applyColor(this, FreightClass.REFINED_RESOURCES);
                break;
            case Products:
                FreightClassUtil.applyColor(this, FreightClass.PRODUCTS);
                break;
            case Munitions:
                FreightClassUtil.applyColor(this, FreightClass.MUNITIONS);
                break;
            case Supplies:
                FreightClassUtil.applyColor(this, FreightClass.SUPPLIES);
                break;
            default:
                FreightClassUtil.applyColor(this, null);
                break;
            }
        }

        // This runs after the colour is chosen, so it darkens the freight-class background rather
        // than the superclass selection colour; BG_COMPONENTS (100,240,240) becomes (70,168,168).
        if (isSelected) {
            setBackground(getBackground().darker());
        }

        return component;
    }
}
