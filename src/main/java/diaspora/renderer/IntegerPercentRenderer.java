/*
 * Right-aligns an Integer cell as a whole-number percentage with thousands grouping.
 */
package diaspora.renderer;

import java.awt.Component;
import java.text.DecimalFormat;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class IntegerPercentRenderer extends DefaultTableCellRenderer {

    private final DecimalFormat DECIMAL_FORMAT;

    /**
     * The constructor.
     */
    public IntegerPercentRenderer() {
        super();

        // The quoted '%' is a literal suffix, so the value is not multiplied by 100: 45 shows as
        // "45%" and 1234 as "1,234%", whereas an unquoted % would turn 45 into "4,500%".
        DECIMAL_FORMAT = new DecimalFormat("#,##0'%'");

        setHorizontalAlignment(SwingConstants.RIGHT);
    }

    @Override
    public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected,
            final boolean hasFocus, final int row, final int column) {
        Component component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        // The text set by the superclass is replaced with the formatted value, and the right
        // alignment from the constructor stays in effect.
        setText(DECIMAL_FORMAT.format((Integer) value));

        return component;
    }
}
