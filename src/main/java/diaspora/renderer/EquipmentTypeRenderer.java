/*
 * Renders an EquipmentType cell as its name in colours from EquipmentTypeUtil, with a tooltip that
 * lists its construction materials as an HTML table. A null cell shows "--" in the default colours
 * with no tooltip.
 */
package diaspora.renderer;

import diaspora.freight.ManifestUtil;
import diaspora.installation.equipment.EquipmentType;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Displays an Equipment type and requirements.
 */
public class EquipmentTypeRenderer extends DefaultTableCellRenderer
{
    /**
     * {@inheritDoc}
     */
    @Override
    public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus,
            int row, int column )
    {
        final Component tableCellRendererComponent = super.getTableCellRendererComponent( table, value, isSelected,
                hasFocus, row, column );

        if( value == null )
        {
            this.setText( "--" );
            // Cleared so a null cell does not show a tooltip left over from a previously rendered
            // cell.
            this.setToolTipText( null );
            EquipmentTypeUtil.applyColor( this, null );
        }
        else
        {
            final EquipmentType type = (EquipmentType) value;
            this.setText( type.toString() );
            // The tooltip is rebuilt on each call because this one renderer serves every row; the
            // <html> prefix makes Swing draw the materials table formatted.
            this.setToolTipText( "<html>Requirements:<br>"
                    + ManifestUtil.manifestToHTMLTable( type.getConstructionParameters().getMaterials() ) + "</html>" );
            EquipmentTypeUtil.applyColor( this, type );
        }

        if( isSelected )
        {
            this.setBackground( this.getBackground().darker() );
        }
        return tableCellRendererComponent;
    }
}
