/*
 * Renders a DoubleProperty cell as its current value, right-aligned, with two decimals and grouped
 * thousands. The cell is painted orange while the current value is below the desired value. The
 * superclass call first prepares the label from the table state, and then the text and background
 * are overwritten. A selected cell under target is drawn in a darker orange; any other cell gets
 * the table's own selection or plain background back.
 */
package diaspora.renderer;

import java.awt.Color;
import java.awt.Component;
import java.text.DecimalFormat;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Displays a DoubleProperty, depicting current values
 * below the desired value in the table with orange.
 */
public class DoublePropertyRenderer extends DefaultTableCellRenderer
{
    // Column formatting.
    private final DecimalFormat DECIMAL_FORMAT = new DecimalFormat( "#,##0.00" );

    // Render tuples.
    private Color BG_UNDER_CAPACITY = Color.ORANGE;

    /**
     * Default constructor.
     */
    public DoublePropertyRenderer()
    {
        // Right alignment is set once here and keeps the fixed two-decimal numbers flush to the
        // cell's right edge.
        this.setHorizontalAlignment( RIGHT );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus,
            int row, int column )
    {
        final Component tableCellRendererComponent = super.getTableCellRendererComponent( table, value, isSelected,
                hasFocus, row, column );

        // The cell value must be a non-null DoubleProperty; a null passes the cast but fails at
        // the first getCurrent call.
        final DoubleProperty property = (DoubleProperty) value;
        property.getCurrent();
        this.setText( DECIMAL_FORMAT.format( property.getCurrent() ) );

        // Only strictly below counts: a current of 5.00 against a desired 5.00 takes the normal
        // branch.
        if( property.getCurrent() < property.getDesired() )
        {
            if( isSelected )
            {
                this.setBackground( BG_UNDER_CAPACITY.darker() );
            }
            else
            {
                this.setBackground( BG_UNDER_CAPACITY );
            }
        }
        else
        {
            // DefaultTableCellRenderer remembers what setBackground receives as its unselected
            // colour for later cells, so this branch must set the colour explicitly or orange
            // would carry into rows that are at target.
            if( isSelected )
            {
                this.setBackground( table.getSelectionBackground() );
            }
            else
            {
                this.setBackground( table.getBackground() );
            }
        }
        return tableCellRendererComponent;
    }
}
