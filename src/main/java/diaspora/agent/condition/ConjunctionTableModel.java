/*
 * Shows a Conjunction's Predicates as a one-column table over a snapshot list copied at
 * construction and on each reload. set swaps a single row's Predicate in that snapshot without
 * touching the Conjunction itself.
 */
package diaspora.agent.condition;

import diaspora.agent.predicate.Predicate;

import java.util.ArrayList;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

/**
 * Holds the Predicates in an AND-Predicate.
 */
public class ConjunctionTableModel extends AbstractTableModel {
	private final Conjunction conjunction;
	private ArrayList<Predicate> predicates;

	public ConjunctionTableModel(final Conjunction disjunction) {
		this.conjunction = disjunction;
		reload();
	}

	/**
	 * Takes a fresh copy of the Conjunction's list, so edits to the Conjunction appear only after
	 * this runs; the change event is queued with invokeLater onto the event thread.
	 */
	public void reload() {
		predicates = new ArrayList<Predicate>(conjunction.getPredicates());
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				fireTableDataChanged();
			}
		});
	}
	
	public int getRowCount() {
		return predicates.size();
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
		return predicates.get(rowIndex);
	}

	public Predicate getPredicate(final int modelRow) {
		return predicates.get(modelRow);
	}

	public void set(final int row, final Predicate predicate) {
		predicates.set(row, predicate);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				fireTableRowsUpdated(row, row);
			}
		});
	}
}
