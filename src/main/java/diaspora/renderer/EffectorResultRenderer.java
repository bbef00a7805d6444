/*
 * Renders an EffectorResult cell as its text, using the result's primary colour as background and
 * its secondary colour as text. The background is darkened when the row is selected. A null cell
 * shows "--" and takes the colours of EffectorResult.None.
 */
package diaspora.renderer;

import diaspora.solar.object.fleet.engagement.EffectorResult;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Depicts an Effector's result.
 */
public class EffectorResultRenderer extends DefaultTableCellRenderer
{
    /**
     * {@inheritDoc}
     */
    @Override
    public Component getTableCellRendererComponent( final JTable table, final Object value,
            final boolean isSelected, final boolean hasFocus, final int row, final int column )
    {
        final Component tableCellRendererComponent = super.getTableCellRendererComponent( table, value, isSelected,
                hasFocus, row, column );

        EffectorResult result = (EffectorResult) value;
        if( value == null )
        {
            setText( "--" );
            result = EffectorResult.None;
        }
        else
        {
            this.setText( result.toString() );
        }
        // These colours are applied after the superclass call, so they replace the table selection
        // colours it set.
        this.setBackground( result.getPrimaryColor() );
        this.setForeground( result.getSecondaryColor() );

        if( isSelected )
        {
            this.setBackground( this.getBackground().darker() );
        }
        return tableCellRendererComponent;
    }
}
