/*
 * Draws a ShipyardSummary table cell as a progress bar with text, showing the shipyard load
 * against its capacity. One renderer instance is reconfigured and returned for every cell.
 */
package diaspora.installation;

import diaspora.swing.DProgressBar;

import java.awt.Component;
import java.text.DecimalFormat;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class ShipyardSummaryRenderer extends DProgressBar implements TableCellRenderer {
    private final int MAX = 10000;
    private final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("#,##0");

    public ShipyardSummaryRenderer() {
        this.setStringPainted(true);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // The value must be a non-null ShipyardSummary, otherwise the cast or the next call
        // throws.
        ShipyardSummary summary = (ShipyardSummary) value;

        long scratch = summary.getShipyardCapacity();

        // A capacity of zero or less shows an empty bar marked "--" and skips the division below.
        if (scratch <= 0) {
            this.setMaximum(1);
            this.setValue(0);
            this.setString("--");
        } else {
            this.setMaximum(MAX);
            // The fill is scaled to 0..MAX in double arithmetic. For example, load 250 and
            // capacity 1000 give 2500 of 10000, which is a quarter full.
            this.setValue((int) (summary.getShipyardLoad() * (double) MAX / scratch));
            this.setString(DECIMAL_FORMAT.format(summary.getShipyardLoad()) + "/" + DECIMAL_FORMAT.format(scratch));
        }

        return this;
    }
}
