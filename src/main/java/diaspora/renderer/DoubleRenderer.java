package diaspora.renderer;

import java.awt.Component;
import java.text.DecimalFormat;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Displays a Number with two decimal places using commas to group thousands.
 */
public class DoubleRenderer extends DefaultTableCellRenderer
{
    // Column formatting.
    private final DecimalFormat DECIMAL_FORMAT = new DecimalFormat( "#,##0.00" );

    // What to display on null input.
    private final String nullDisplay;

    /**
     * Default constructor.
     */
    public DoubleRenderer()
    {
        // Null cells show "--" by default.
        this( "--" );
    }

    /**
     * Sets the display when this component's number value is null.
     * 
     * @param nullDisplay
     *            what to print when the underlying value is null.
     */
    public DoubleRenderer( final String nullDisplay )
    {
        this.setHorizontalAlignment( RIGHT );
        this.nullDisplay = nullDisplay;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus,
            int row, int column )
    {
        // Called first so the text set below replaces the base renderer's toString text.
        final Component tableCellRendererComponent = super.getTableCellRendererComponent( table, value, isSelected,
                hasFocus, row, column );

        // Null gets the configured placeholder rather than a format call, which would throw on
        // null.
        if( value == null )
        {
            this.setText( nullDisplay );
        }
        else
        {
            // Any Number is accepted, e.g. 1234.5 shows as "1,234.50".
            this.setText( DECIMAL_FORMAT.format( (Number) value ) );
        }
        return tableCellRendererComponent;
    }
}
