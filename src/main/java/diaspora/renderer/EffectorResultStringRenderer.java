/*
 * Renders an EffectorResultString cell as a panel with the description centred above the effect,
 * painted in the colours of the result. One instance is reused for every cell. Each call resets
 * the border from the focus flag, the fonts from the table, and the texts and colours from the
 * value, then returns the panel itself. Selection is shown only by darkening the result's primary
 * colour, not through the table's selection colours.
 */
package diaspora.renderer;

import diaspora.solar.object.fleet.engagement.EffectorResult;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.table.TableCellRenderer;

/**
 * Displays an EffectorResultString, by showing its description and effect,
 * coloured by its result.
 */
public class EffectorResultStringRenderer extends JPanel implements TableCellRenderer
{
    // Elements that make up this view.
    private final JLabel resultLabel = new JLabel();
    private final JLabel effectLabel = new JLabel();

    // Borders.
    private final Border focusBorder;
    private final Border defaultBorder;

    /**
     * Default constructor.
     */
    public EffectorResultStringRenderer()
    {
        super();

        this.setLayout( new BorderLayout() );
        this.setOpaque( true );

        // The look-and-feel focus border is used when one is defined; otherwise a one-pixel grey
        // line is used instead.
        Border border = UIManager.getBorder( "Table.focusCellHighlightBorder" );
        if( border == null )
        {
            border = new LineBorder( Color.GRAY, 1 );
        }
        focusBorder = border;
        // The unfocused border is empty but has the same insets as the focus border, so the
        // content does not shift when focus moves onto or off the cell.
        defaultBorder = new EmptyBorder( border.getBorderInsets( this ) );

        // Set renderer attributes.
        resultLabel.setHorizontalAlignment( SwingConstants.CENTER );
        effectLabel.setHorizontalAlignment( SwingConstants.CENTER );

        this.add( resultLabel, BorderLayout.CENTER );
        this.add( effectLabel, BorderLayout.SOUTH );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Component getTableCellRendererComponent( final JTable table, final Object value,
            final boolean isSelected, final boolean hasFocus, final int row, final int column )
    {
        // Ensure the draw is correct.
        if( hasFocus )
        {
            this.setBorder( focusBorder );
        }
        else
        {
            this.setBorder( defaultBorder );
        }

        // Any non-null value must be an EffectorResultString, or the cast throws
        // ClassCastException.
        final EffectorResultString string = (EffectorResultString) value;

        // Set renderer attributes.
        resultLabel.setFont( table.getFont() );
        // Fonts are copied from the table on every call, so a font change on the table reaches
        // both labels at the next repaint.
        effectLabel.setFont( table.getFont() );

        EffectorResult result;
        if( string == null )
        {
            resultLabel.setText( "--" );
            effectLabel.setText( "" );
            // A null cell takes the colours of the None result, so the colour calls below still
            // have a result to read from.
            result = EffectorResult.None;
        }
        else
        {
            resultLabel.setText( string.getDescription() );
            effectLabel.setText( string.getEffect() );
            result = string.getResult();
        }

        this.setAllForeground( result.getSecondaryColor() );
        if( isSelected )
        {
            this.setAllBackground( result.getPrimaryColor().darker() );
        }
        else
        {
            this.setAllBackground( result.getPrimaryColor() );
        }

        // The panel itself is the rendered component, and its state stays as set until the next
        // call overwrites it.
        return this;
    }

    /**
     * The panel and both labels get the same colour, so no part keeps a colour from a previously
     * rendered cell.
     */
    private final void setAllBackground( final Color color )
    {
        super.setBackground( color );
        resultLabel.setBackground( color );
        effectLabel.setBackground( color );
    }

    private final void setAllForeground( final Color color )
    {
        super.setForeground( color );
        resultLabel.setForeground( color );
        effectLabel.setForeground( color );
    }
}
