/*
 * Draws a LongProgress as a bar filled by value over max and labels it with that ratio as a
 * percentage to two decimals. Null cells, and cells with no positive number, show an empty bar and
 * "--". A negative max shows the raw value with the bar unfilled.
 */
package diaspora.renderer;

import diaspora.swing.DProgressBar;

import java.awt.Component;
import java.text.DecimalFormat;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class LongProgressPercentageRenderer extends DProgressBar implements TableCellRenderer
{
    /**
     * The bar has 10000 steps, so the fill moves in hundredths of a percent, matching the label's
     * two decimals.
     */
    private final int MAX = 10000;

    private final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("#,##0.00");

    public LongProgressPercentageRenderer()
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
            LongProgress progress = (LongProgress)value;
            long currentVal = progress.getValue();
            long maxVal = progress.getMax();
            
            if (maxVal <= 0 && currentVal <= 0)
            {
                setMaximum(1);
                setValue(0);
                setString("--");
            }
            else
            {
                setMaximum(MAX);
                if (maxVal < 0)
                {
                    setValue(0);
                    setString(DECIMAL_FORMAT.format(currentVal));
                }
                else
                {
                    setValue((int)(currentVal * (double)MAX / maxVal));
                    // The label is computed in double, separately from the bar: value 1 of max 3
                    // gives 33.33%, while the bar gets (int)3333.33 = 3333.
                    setString(DECIMAL_FORMAT.format(currentVal * 100.0 / maxVal) + "%");
                }
            }
        }
        return this;
    }
}
