/*
 * Draws a LongFieldProgress as a bar filled by value over max and labels it with the field
 * strength rather than either bar number. One instance paints every cell, so each branch sets
 * maximum, value and label again.
 */
package diaspora.renderer;

import diaspora.swing.DProgressBar;

import java.awt.Component;
import java.text.DecimalFormat;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class LongFieldProgressRenderer extends DProgressBar implements TableCellRenderer
{
    /**
     * Scale for the bar: value over max is mapped onto 0..10000, which gives steps of one
     * hundredth of a percent.
     */
    private final int MAX = 10000;

    private final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("#,##0");

    public LongFieldProgressRenderer()
    {
        super();
        setStringPainted(true);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column)
    {
        if (value == null)
        {
            setMaximum(1);
            setValue(0);
            setString("--");
        }
        else
        {
            LongFieldProgress progress = (LongFieldProgress)value;
            long currentVal = progress.getValue();
            long maxVal = progress.getMax();
            long fieldStrength = progress.getFieldStrength();
            
            // When both numbers are zero or negative there is nothing to show, so the bar is
            // emptied and labelled "--".
            if (maxVal <= 0 && currentVal <= 0)
            {
                setMaximum(1);
                setValue(0);
                setString("--");
            }
            else
            {
                setMaximum(MAX);
                // The multiplication is done in double; for example, value 250 of max 1000 gives
                // 2500, a quarter bar.
                setValue((int)(currentVal * (double)MAX / maxVal));
                setString(DECIMAL_FORMAT.format(fieldStrength));
            }
        }
        return this;
    }
}
