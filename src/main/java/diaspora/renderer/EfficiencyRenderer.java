/*
 * Renders an Efficiency cell as a whole-number percentage on a fully saturated background whose
 * hue shifts with the efficiency value. A null cell is shown as 0%.
 */
package diaspora.renderer;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Depicts an Efficiency as a percentage, with a background colour whose hue
 * follows the efficiency.
 */
public class EfficiencyRenderer extends DefaultTableCellRenderer
{
    /**
     * Default constructor.
     */
    public EfficiencyRenderer()
    {
        this.setHorizontalAlignment( RIGHT );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Component getTableCellRendererComponent( final JTable table, final Object value,
            final boolean isSelected, final boolean hasFocus, final int row, final int column )
    {
        final Component tableCellRendererComponent = super.getTableCellRendererComponent( table, value, isSelected,
                hasFocus, row, column );

        double efficiency = 0;

        if( value != null )
        {
            efficiency = ( (Efficiency) value ).getEfficiency();
        }
        final Efficiency efficiencyValue = (Efficiency) value;

        // The hue is 0.07 + 0.27 * efficiency, so 0 gives 0.07 and 1.0 gives 0.34. HSBtoRGB keeps
        // only the fractional part of the hue, so values outside 0 to 1 wrap around instead of
        // failing.
        final int rgb = Color.HSBtoRGB( (float) ( 0.07f + 0.27f * efficiency ), 1f, 1f );
        final Color color = new Color( rgb );

        this.setBackground( isSelected ? color.darker() : color );
        // The cast truncates toward zero: 0.756 becomes 75.6 and shows as 75%.
        this.setText( String.format( "%d%%", (int) ( efficiency * 100 ) ) );

        return tableCellRendererComponent;
    }
}
