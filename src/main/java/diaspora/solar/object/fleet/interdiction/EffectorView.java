/*
 * Table model exposing a flat list of effectors in a single column. Every change runs later on the
 * Swing event thread through invokeLater, so the list is only changed there and the mutating
 * methods return before the table sees the change.
 */
package diaspora.solar.object.fleet.interdiction;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

@SuppressWarnings("serial")
public class EffectorView extends AbstractTableModel {
	
	private final ArrayList<Effector> effectors = new ArrayList<Effector>();

	public static final int COL_EFFECTOR = 0;

	public Effector getEffector(int pos) {
		return effectors.get(pos);
	}
	
	public int getRowCount() {
		return effectors.size();
	}

	public int getColumnCount() {
		return 1;
	}

	public String getColumnName(int col) {
		switch (col) {
			case COL_EFFECTOR:
				return "Effector";
			default:
				return "col "+col;
		}
	}

	public Class<?> getColumnClass(int col) {
		switch (col) {
			case COL_EFFECTOR:
				return Effector.class;
			default:
				return Object.class;
		}
	}

	public Object getValueAt(int row, int col) {
		Effector effector = effectors.get(row);
		switch (col) {
			case COL_EFFECTOR:
				return effector;
			default:
				return null;
		}
	}

	/**
	 * Effectors are gathered in participant order, each participant's list appended whole; the
	 * participants list is read when the task runs, not when this is called.
	 */
	public void setParticipants(final List<Participant> participants) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				effectors.clear();
		
				for (Participant participant : participants) {
					effectors.addAll(participant.getEffectors());
				}
		
			    fireTableDataChanged();
			}
		});
	}

	public void clear() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				effectors.clear();
			    fireTableDataChanged();
			}
		});
	}

	public void setEffectors(final List<Effector> e) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				effectors.clear();
				effectors.addAll(e);
			    fireTableDataChanged();
			}
		});
	}
	
	/**
	 * Repaints every row without changing the row count; an empty table is skipped since the range
	 * would run from 0 to -1.
	 */
	public void update() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (effectors.size() > 0)
				    fireTableRowsUpdated(0, effectors.size()-1);
			}
		});
	}
}
