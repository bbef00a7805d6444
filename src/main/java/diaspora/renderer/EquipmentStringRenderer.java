/*
 * Renders an EquipmentString cell as its value text, with colours that EquipmentTypeUtil chooses
 * from its type. A null cell shows "--" in the default colours, and the background is darkened
 * when the row is selected.
 */
package diaspora.renderer;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Displays an EquipmentString, by displaying the value, and a color
 * based on the EquipmentType.
 */
public class EquipmentStringRenderer extends DefaultTableCellRenderer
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
        // The superclass call applies the table's selection colours, which applyColor then
        // overwrites.
        final Component tableCellRendererComponent = super.getTableCellRendererComponent( table, value, isSelected,
                hasFocus, row, column );

        final EquipmentString string = (EquipmentString) value;

        if( string == null )
        {
            this.setText( "--" );
            // Passing null to applyColor selects the default grey and black, the same pair used
            // for types without colours of their own.
            EquipmentTypeUtil.applyColor( this, null );
        }
        else
        {
            this.setText( string.getValue() );
            EquipmentTypeUtil.applyColor( this, string.getType() );
        }
        if( isSelected )
        {
            this.setBackground( this.getBackground().darker() );
        }
        return tableCellRendererComponent;
    }
}
