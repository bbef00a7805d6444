/*
 * Lists every GovernmentMetric constant as a row, in declaration order, next to the faction's
 * current value shown as a LongProgress out of GovernmentMetric.MAX_VALUE. Values are read from
 * the faction on each getValueAt call, so update only has to tell the table to repaint.
 */
package diaspora.faction.diplomacy;

import diaspora.faction.Faction;
import diaspora.faction.GovernmentMetric;
import diaspora.renderer.LongProgress;

import javax.swing.table.AbstractTableModel;

/**
 * Table of a faction's government metrics, one row each, shown against their full range.
 */
@SuppressWarnings("serial")
public class GovernmentMetricsView extends AbstractTableModel {

	public static final int COL_METRIC = 0;
	public static final int COL_VALUE = 1;

	/**
	 * Cached because values() returns a new array on each call; row n is the constant with ordinal
	 * n.
	 */
	private static final GovernmentMetric[] METRICS = GovernmentMetric.values();

	private final Faction faction;

	public GovernmentMetricsView(Faction faction) {
		this.faction = faction;
	}

	@Override
	public int getRowCount() {
		return METRICS.length;
	}

	@Override
	public int getColumnCount() {
		return 2;
	}

	@Override
	public String getColumnName(int column) {
		switch (column) {
			case COL_METRIC:
				return "Metric";
			case COL_VALUE:
				return "Value";
		}
		return "col " + column;
	}

	@Override
	public Class<?> getColumnClass(int column) {
		switch (column) {
			case COL_METRIC:
				return GovernmentMetric.class;
			case COL_VALUE:
				return LongProgress.class;
		}
		return Object.class;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		GovernmentMetric metric = METRICS[rowIndex];
		switch (columnIndex) {
			case COL_METRIC:
				return metric;
			case COL_VALUE:
				return new LongProgress(faction.getGovernmentMetric(metric), GovernmentMetric.MAX_VALUE);
		}
		return null;
	}

	/**
	 * Redraws every row, as the metrics change when legislation passes.
	 */
	public void update() {
		// Both the row count and the row range come from METRICS, so all rows are repainted at
		// once.
		fireTableRowsUpdated(0, METRICS.length - 1);
	}
}
