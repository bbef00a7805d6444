package diaspora.faction.diplomacy;

import diaspora.DiasporaContext;
import diaspora.faction.Faction;
import diaspora.renderer.DeadlineProgress;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.table.AbstractTableModel;

/**
 * Table of the legislation pending before a faction, with each item's chance of passing and the
 * time left until it is decided. The rows are refreshed from the faction by update, which must be
 * called on the Swing event thread.
 */
@SuppressWarnings("serial")
public class PendingLegislationView extends AbstractTableModel {

	public static final int COL_POLICY = 0;
	public static final int COL_TYPE = 1;
	public static final int COL_PROBABILITY = 2;
	public static final int COL_DEADLINE = 3;

	private final Faction faction;
	private final DiasporaContext context;
	/**
	 * Replaced whole in update rather than edited in place, so getValueAt reads either the old
	 * list or the new one.
	 */
	private ArrayList<PendingLegislation> legislation = new ArrayList<PendingLegislation>();

	public PendingLegislationView(Faction faction, DiasporaContext context) {
		this.faction = faction;
		this.context = context;
		// Copied so that changes in the faction show only when update fires a table event.
		legislation = new ArrayList<PendingLegislation>(faction.getPendingLegislation());
	}

	public PendingLegislation getDatum(int row) {
		return legislation.get(row);
	}

	@Override
	public int getRowCount() {
		return legislation.size();
	}

	@Override
	public int getColumnCount() {
		return 4;
	}

	@Override
	public String getColumnName(int column) {
		switch (column) {
			case COL_POLICY:
				return "Policy";
			case COL_TYPE:
				return "Type";
			case COL_PROBABILITY:
				return "Probability";
			case COL_DEADLINE:
				return "Deadline";
		}
		return "col " + column;
	}

	@Override
	public Class<?> getColumnClass(int column) {
		switch (column) {
			case COL_POLICY:
				return String.class;
			case COL_TYPE:
				return LegislationType.class;
			case COL_PROBABILITY:
				return Integer.class;
			case COL_DEADLINE:
				return DeadlineProgress.class;
		}
		return Object.class;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		PendingLegislation item = legislation.get(rowIndex);
		switch (columnIndex) {
			case COL_POLICY:
				return item.getPolicy();
			case COL_TYPE:
				return item.getType();
			case COL_PROBABILITY:
				return item.getProbability();
			case COL_DEADLINE:
				// The second argument is the whole span from proposal to deadline. For example,
				// created at 1,000 with a deadline of 5,000 gives a span of 4,000.
				return DeadlineProgress.getProgress(context.getClock().getTimeInMillans(),
						item.getDeadlineMillans() - item.getCreatedMillans(), item.getDeadlineMillans());
		}
		return null;
	}

	/**
	 * Reloads the legislation from the faction. When the same items are still pending only the
	 * rows are redrawn, so a selection in the table survives.
	 */
	public void update() {
		Collection<PendingLegislation> current = faction.getPendingLegislation();
		// Equal size plus containsAll treats the lists as the same items in any order.
		// PendingLegislation does not override equals, so items match by identity.
		if (current.size() == legislation.size() && legislation.containsAll(current)) {
			// Skipped on an empty table, where the last row index would be -1.
			if (legislation.size() > 0)
				fireTableRowsUpdated(0, legislation.size() - 1);
		}
		else {
			legislation = new ArrayList<PendingLegislation>(current);
			// A full data change resets the rows, and the table loses its selection.
			fireTableDataChanged();
		}
	}
}
