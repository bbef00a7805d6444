/*
 * Renders an Emplacement cell as its text in its type's colours, with a tooltip that lists the
 * required materials as an HTML table. A null cell shows "--" on grey with no tooltip. Selection
 * darkens whichever background was chosen, rather than using the table's selection colour.
 */
package diaspora.renderer;

import diaspora.freight.ManifestUtil;
import diaspora.hardpoint.Emplacement;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Displays an Emplacement type and requirements.
 */
public class EmplacementRenderer extends DefaultTableCellRenderer
{
    // Render tuples.
    private final static Color BG_EMPTY = new Color( 200, 200, 200 );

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
            // The tooltip is cleared because the same renderer serves every cell and would
            // otherwise keep the last emplacement's requirements.
            this.setToolTipText( null );
            this.setBackground( BG_EMPTY );
            this.setForeground( Color.BLACK );
        }
        else
        {
            final Emplacement emplacement = (Emplacement) value;

            this.setText( emplacement.toString() );
            this.setBackground( emplacement.getType().getPrimaryColor() );
            this.setForeground( emplacement.getType().getSecondaryColor() );
            // Swing treats tooltip text that starts with <html> as HTML, so the line break and the
            // materials table are drawn formatted.
            this.setToolTipText( "<html>Requirements:<br>"
                    + ManifestUtil.manifestItemToHTMLTable( emplacement.getMaterials() )
                    + "</html>" );
        }
        if( isSelected )
        {
            this.setBackground( this.getBackground().darker() );
        }
        return tableCellRendererComponent;
    }
}
