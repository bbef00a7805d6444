/*
 * Right-aligns a numeric factor as a percentage with two decimals, treating the value as a
 * fraction of one; an empty cell shows "--".
 */
package diaspora.renderer;

import java.awt.Component;
import java.text.DecimalFormat;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class FactorPercentageRenderer extends DefaultTableCellRenderer {
    private final DecimalFormat DECIMAL_FORMAT;

    /**
     * The constructor.
     */
    public FactorPercentageRenderer() {
        super();

        DECIMAL_FORMAT = new DecimalFormat("#,##0.00");

        setHorizontalAlignment(SwingConstants.RIGHT);
    }

    @Override
    public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected,
            final boolean hasFocus, final int row, final int column) {
        Component component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        if (value == null) {
            setText("--");
        } else {
            // Any Number subclass works here, since the code only calls doubleValue().
            Number number = (Number) value;
            // The factor is multiplied by 100 before formatting, so 0.1234 shows as "12.34%" and
            // 12.5 shows as "1,250.00%".
            setText(DECIMAL_FORMAT.format(number.doubleValue() * 100d) + "%");
        }

        return component;
    }
}
