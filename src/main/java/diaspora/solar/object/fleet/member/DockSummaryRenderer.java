/*
 * Draws a DockSummary table cell as a progress bar with a "load/capacity" label; the single
 * renderer instance is reconfigured and returned for every cell.
 */
package diaspora.solar.object.fleet.member;

import diaspora.swing.DProgressBar;

import java.awt.Component;
import java.text.DecimalFormat;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class DockSummaryRenderer extends DProgressBar implements TableCellRenderer {

	private final int MAX = 10000;
	private final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("#,##0");

	public DockSummaryRenderer() {
		super();

		setStringPainted(true);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		DockSummary summary = (DockSummary) value;
		long dockCapacity = summary.getDockCapacity();

		// A zero or negative capacity shows an empty bar and "--", so no division by zero occurs.
		if (dockCapacity <= 0) {
			setMaximum(1);
			setValue(0);
			setString("--");
		} else {
			setMaximum(MAX);
			// The ratio is scaled to 10000 steps to fit the int range: load 250 of capacity 1000
			// gives value 2500 and the label "250/1,000".
			setValue((int) (summary.getDockLoad() * (double) MAX / dockCapacity));
			setString(DECIMAL_FORMAT.format(summary.getDockLoad()) + "/" + DECIMAL_FORMAT.format(dockCapacity));
		}

		return this;
	}

}
