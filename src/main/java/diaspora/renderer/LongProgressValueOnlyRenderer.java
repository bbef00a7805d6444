/*
 * Draws a LongProgress as a bar labelled with the value alone, and can put the max in a tooltip.
 * The tooltip is decided first, independently of the bar. The bar branch then picks empty,
 * unfilled, capped or proportional drawing. Because one instance renders every cell, each path
 * resets tooltip, maximum, value and label.
 */
package diaspora.renderer;

import diaspora.swing.DProgressBar;

import java.awt.Component;
import java.text.DecimalFormat;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class LongProgressValueOnlyRenderer extends DProgressBar implements TableCellRenderer
{
    private final int MAX = 10000;

    private final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("#,##0");

    /**
     * When true, cells with a positive max show that max, formatted, as their tooltip.
     */
    private final boolean showToolTip;

    public LongProgressValueOnlyRenderer()
    {
    	this(false);
    }

    public LongProgressValueOnlyRenderer(boolean showToolTip)
    {
        super();
        setStringPainted(true);
        this.showToolTip = showToolTip;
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
            // The tooltip is cleared here too; otherwise a null cell would keep the tooltip of the
            // last cell drawn.
            setToolTipText(null);
        }
        else
        {
            LongProgress progress = (LongProgress)value;
            long currentVal = progress.getValue();
            long maxVal = progress.getMax();

            if (maxVal > 0 && showToolTip)
            {
            	setToolTipText(DECIMAL_FORMAT.format(maxVal));
            }
            else
            {
                setToolTipText(null);
            }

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
                else if (currentVal > maxVal)
                {
                    setValue(MAX);
                    setString(DECIMAL_FORMAT.format(maxVal) + "+");
                }
                else
                {
                    setValue((int)(currentVal * (double)MAX / maxVal));
                    setString(DECIMAL_FORMAT.format(currentVal));
                }
            }
        }
        return this;
    }
}
