/*
 * Renders an EffectorStateString cell as one reused panel: a thin EPM progress bar on top, the
 * state name in the middle and the target below, coloured by the state. Each call sets the border
 * from the focus flag and the label fonts from the table. It then fills the bar and texts from the
 * value and applies the state's colours, darkened when the row is selected. setProgress maps the
 * long value and maximum of a LongFieldProgress onto a fixed bar range of 10000 steps.
 */
package diaspora.renderer;

import diaspora.solar.object.fleet.engagement.EffectorState;
import diaspora.swing.DProgressBar;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.table.TableCellRenderer;

/**
 * Displays an EffectorStateString, showing the state as well as any target and
 * EPM progress.
 */
public class EffectorStateStringRenderer extends JPanel implements TableCellRenderer
{
    // The maximum value for the EPM progress bar.
    private static final int PROGRESS_MAX = 10000;

    // Elements that make up this view.
    private final JProgressBar epm = new DProgressBar();
    private final JLabel stateLabel = new JLabel();
    private final JLabel targetLabel = new JLabel();

    // Borders.
    private final Border focusBorder;
    private final Border defaultBorder;

    /**
     * Default constructor.
     */
    public EffectorStateStringRenderer()
    {
        super();

        this.setLayout( new BorderLayout() );
        this.setOpaque( true );

        Border border = UIManager.getBorder( "Table.focusCellHighlightBorder" );
        if( border == null )
        {
            border = new LineBorder( Color.GRAY, 1 );
        }
        focusBorder = border;
        // The empty border copies the focus border's insets, so the bar and labels stay in place
        // when the cell gains or loses focus.
        defaultBorder = new EmptyBorder( border.getBorderInsets( this ) );

        // Set renderer attributes.
        epm.setPreferredSize( new Dimension( 100, 8 ) );

        stateLabel.setHorizontalAlignment( SwingConstants.CENTER );
        targetLabel.setHorizontalAlignment( SwingConstants.CENTER );

        // BorderLayout gives the centre label all the height the bar and the target label leave
        // free.
        this.add( epm, BorderLayout.NORTH );
        this.add( stateLabel, BorderLayout.CENTER );
        this.add( targetLabel, BorderLayout.SOUTH );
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

        final EffectorStateString string = (EffectorStateString) value;

        // Set renderer attributes.
        stateLabel.setFont( table.getFont() );
        targetLabel.setFont( table.getFont() );

        EffectorState state;
        if( string == null )
        {
            // A null cell empties the bar and shows "--" with no target, in the Idle state's
            // colours.
            setProgress( epm, (LongFieldProgress) null );
            stateLabel.setText( "--" );
            targetLabel.setText( "" );
            state = EffectorState.Idle;
        }
        else
        {
            setProgress( epm, string.getEPM() );
            stateLabel.setText( string.getState().toString() );
            targetLabel.setText( string.getTarget() );
            state = string.getState();
        }

        // Only the panel and the two labels take the state colours; the progress bar keeps its own
        // colours.
        this.setAllForeground( state.getSecondaryColor() );
        if( isSelected )
        {
            this.setAllBackground( state.getPrimaryColor().darker() );
        }
        else
        {
            this.setAllBackground( state.getPrimaryColor() );
        }

        return this;
    }

    private final void setAllBackground( final Color color )
    {
        super.setBackground( color );
        stateLabel.setBackground( color );
        targetLabel.setBackground( color );
    }

    private final void setAllForeground( final Color color )
    {
        super.setForeground( color );
        stateLabel.setForeground( color );
        targetLabel.setForeground( color );
    }

    /**
     * Displays the value of this bar between 0 and its maximum value.
     */
    private void setProgress( JProgressBar bar, LongFieldProgress field )
    {
        // Reset on null.
        if( field == null )
        {
            // A maximum of 1 with value 0 draws an empty bar.
            bar.setMaximum( 1 );
            bar.setValue( 0 );
            return;
        }

        final long value = field.getValue();
        final long max = field.getMax();

        // Nothing to show when neither value nor maximum is positive.
        if( max <= 0 && value <= 0 )
        {
            bar.setMaximum( 1 );
            bar.setValue( 0 );
            return;
        }

        // Otherwise, scale the long progress onto the integer range of the
        // bar using floating point arithmetic.
        bar.setMaximum( PROGRESS_MAX );
        // Reached only when the value is positive; a negative maximum then leaves the bar empty
        // instead of giving a negative fraction.
        if( max < 0 )
        {
            bar.setValue( 0 );
        }
        else
        {
            // Example: value 3 of max 4 gives 3 * 10000.0 / 4 = 7500, three quarters of the bar.
            // Because the division is done in double, max 0 with a positive value gives positive
            // infinity, which the int cast turns into Integer.MAX_VALUE; a value above max also
            // produces more than 10000.
            bar.setValue( (int) ( value * (double) PROGRESS_MAX / max ) );
        }
    }
}
