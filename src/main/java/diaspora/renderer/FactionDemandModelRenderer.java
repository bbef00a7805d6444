/*
 * Displays a faction demand as a progress bar for tribute demands, or as plain message text for
 * any other demand model. One progress bar is created with the renderer and reconfigured on each
 * call, so the returned bar reflects only the cell being painted at that moment. An empty cell
 * returns the label showing "--".
 */
package diaspora.renderer;

import diaspora.faction.diplomacy.demand.FactionDemandModel;
import diaspora.faction.diplomacy.demand.TributeFactionDemandModel;
import diaspora.swing.DProgressBar;

import java.awt.Component;
import java.text.DecimalFormat;

import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class FactionDemandModelRenderer extends DefaultTableCellRenderer {

    private final JProgressBar progressBar;
    private final int PROGRESS_MAX = 10000;
    private final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("#,##0");

    /**
     * Constructor.
     */
    public FactionDemandModelRenderer() {
        super();

        progressBar = new DProgressBar();
        progressBar.setStringPainted(true);
    }

    @Override
    public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected,
            final boolean hasFocus, final int row, final int column) {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        // The early return happens before the cast, so an empty cell never reaches the demand
        // model code.
        if (value == null) {
            setText("--");
            return this;
        }

        FactionDemandModel model = (FactionDemandModel) value;

        if (model instanceof TributeFactionDemandModel) {
            TributeFactionDemandModel tributeModel = (TributeFactionDemandModel) model;
            progressBar.setMaximum(PROGRESS_MAX);
            // The filled proportion is scaled to PROGRESS_MAX and truncated: 0.4567 becomes 4567
            // of 10000, and 0.99999 becomes 9999, one short of full.
            progressBar.setValue((int) (((double) PROGRESS_MAX) * tributeModel.getFilledProportion()));
            progressBar.setString(model.getMessage());
            return progressBar;
        } else {
            setText(model.getMessage());
            return this;
        }
    }
}
