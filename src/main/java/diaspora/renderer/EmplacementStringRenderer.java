/*
 * Renders an EmplacementString cell as its value text in the primary and secondary colours of its
 * EmplacementType. A null cell shows "--" on light grey. The background is darkened for selected
 * rows.
 */
package diaspora.renderer;

import diaspora.hardpoint.EmplacementType;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Displays an EmplacementString, by displaying the value, and a color
 * based on the EmplacementType.
 */
public class EmplacementStringRenderer extends DefaultTableCellRenderer
{
    // Render tuples.
    private final static Color BG_EMPTY = new Color( 200, 200, 200 );

    /**
     * {@inheritDoc}
     */
    @Override
    public Component getTableCellRendererComponent( final JTable table, final Object value,
            final boolean isSelected, final boolean hasFocus, final int row, final int column )
    {
        final Component tableCellRendererComponent = super.getTableCellRendererComponent( table, value, isSelected,
                hasFocus, row, column );

        // A non-null value must be an EmplacementString, and it must carry a non-null type,
        // because the type's colours are read without a check.
        final EmplacementString string = (EmplacementString) value;

        if( string == null )
        {
            this.setText( "--" );
            this.setBackground( BG_EMPTY );
            this.setForeground( Color.BLACK );
        }
        else
        {
            this.setText( string.getValue() );
            final EmplacementType type = string.getType();
            this.setBackground( type.getPrimaryColor() );
            this.setForeground( type.getSecondaryColor() );
        }
        // Darkening runs after both branches, so empty cells and typed cells both show selection.
        if( isSelected )
        {
            this.setBackground( this.getBackground().darker() );
        }
        return tableCellRendererComponent;
    }
}
