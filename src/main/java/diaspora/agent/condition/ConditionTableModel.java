/*
 * Shows a Condition's Conjunctions as a one-column table, one Conjunction per row, read from a
 * snapshot list taken at construction and on each reload.
 */
package diaspora.agent.condition;

import java.util.ArrayList;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

/**
 * Holds the Conjunctions of a Condition.
 */
public class ConditionTableModel extends AbstractTableModel {
	private final Condition condition;
	private ArrayList<Conjunction> conjunctions;

	public ConditionTableModel(final Condition condition) {
		this.condition = condition;
		reload();
	}

	/**
	 * Changes to the Condition appear only after reload; the change event is queued onto the Swing
	 * event thread with invokeLater.
	 */
	public void reload() {
		conjunctions = new ArrayList<Conjunction>(condition.getConjunctions());
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				fireTableDataChanged();
			}
		});
	}

	public int getRowCount() {
		return conjunctions.size();
	}

	public int getColumnCount() {
		return 1;
	}

	@Override
	public String getColumnName(final int column) {
		return "";
	}

	@Override
	public Class<?> getColumnClass(final int column) {
		return Conjunction.class;
	}

	public Object getValueAt(final int rowIndex, final int columnIndex) {
		return conjunctions.get(rowIndex);
	}

	/**
	 * modelRow is a model index, so a row from a sorted or filtered view must be converted first.
	 */
	public Conjunction getConjunction(final int modelRow) {
		return conjunctions.get(modelRow);
	}
}
