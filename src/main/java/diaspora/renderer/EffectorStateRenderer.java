/*
 * Renders an EffectorState cell as its text, using the state's primary colour as background and
 * its secondary colour as text. The background is darkened when the row is selected. A null cell
 * shows "--" and takes the colours of EffectorState.Undeployed.
 */
package diaspora.renderer;

import diaspora.solar.object.fleet.engagement.EffectorState;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Depicts an Effector's summary state.
 */
public class EffectorStateRenderer extends DefaultTableCellRenderer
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

        EffectorState state = (EffectorState) value;
        if( value == null )
        {
            setText( "--" );
            state = EffectorState.Undeployed;
        }
        else
        {
            this.setText( state.toString() );
        }
        // These colours are set after the superclass call, so they replace the table selection
        // colours it applied.
        this.setBackground( state.getPrimaryColor() );
        this.setForeground( state.getSecondaryColor() );

        if( isSelected )
        {
            this.setBackground( this.getBackground().darker() );
        }
        return tableCellRendererComponent;
    }
}
