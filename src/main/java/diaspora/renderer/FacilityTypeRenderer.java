/*
 * Renders a facility type cell as its name, tinted with a freight-class colour, with an HTML
 * tooltip listing construction materials when the type has construction parameters. The superclass
 * call first fills in default text and colours. Each branch then overwrites the text, tooltip and
 * colours, and selection is shown last by darkening whichever background was chosen.
 */
package diaspora.renderer;

import diaspora.freight.FreightClass;
import diaspora.freight.ManifestUtil;
import diaspora.installation.research.FacilityConstructionParameters;
import diaspora.installation.research.FacilityType;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class FacilityTypeRenderer extends DefaultTableCellRenderer {

    /**
     * The constructor - does nothing of important.
     */
    public FacilityTypeRenderer() {
        super();
    }

    @Override
    public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected,
            final boolean hasFocus, final int row, final int column) {
        Component component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        // The one renderer component is reused for every cell, so an empty cell has to clear the
        // tooltip and colours a previous facility left behind.
        if (value == null) {
            setText("--");
            setToolTipText(null);
            FreightClassUtil.applyColor(this, null);
        } else {
            FacilityType type = (FacilityType) value;
            setText(type.toString());

            FacilityConstructionParameters constructionParameters = type.getConstructionParameters();
            if (constructionParameters != null) {
                setToolTipText("<html>Requirements:<br>" + ManifestUtil.manifestToHTMLTable(constructionParameters.getMaterials()) + "</html>");
            } else {
                setToolTipText(null);
            }

            // Only Xenoanalysis and Incremental get a class colour; any other facility type gets
            // the default grey.
            switch (type) {
            case Xenoanalysis:
                FreightClassUtil.applyColor(this, FreightClass.XENOTECH);
                break;
            case Incremental:
                FreightClassUtil.applyColor(this, FreightClass.COMPONENTS);
                break;
            default:
                FreightClassUtil.applyColor(this, null);
                break;
            }
        }

        // This must come after the colour switch, because applyColor replaces the superclass
        // selection background; for the default grey (200,200,200), darker() gives (140,140,140).
        if (isSelected) {
            setBackground(getBackground().darker());
        }

        return component;
    }
}
