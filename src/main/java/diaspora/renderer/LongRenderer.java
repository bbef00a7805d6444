/*
 * Renders numeric cells right-aligned as whole numbers with thousands grouping, and shows a
 * configurable placeholder for null. The superclass call applies selection, focus and font styling
 * before the text is replaced.
 */
package diaspora.renderer;

import java.awt.Component;
import java.text.DecimalFormat;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class LongRenderer extends DefaultTableCellRenderer
{
    private final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("#,##0");
    private final String nullDisplay;

    public LongRenderer()
    {
        // The default placeholder for null cells is "--".
        this("--");
    }

    public LongRenderer(String nullDisplay)
    {
        super();
        setHorizontalAlignment(SwingConstants.RIGHT);
        this.nullDisplay = nullDisplay;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column)
    {
        Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        if (value == null)
        {
            setText(nullDisplay);
        }
        else
        {
            // Any Number subclass is accepted; a double such as 2.6 rounds to 3 under the "#,##0"
            // pattern.
            setText(DECIMAL_FORMAT.format((Number)value));
        }
        return c;
    } 
}
