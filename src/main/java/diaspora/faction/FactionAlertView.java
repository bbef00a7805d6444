/*
 * Adapts a faction's alert list to a Swing table. The constructor registers the model as the
 * faction's alert listener. The image, added and removed callbacks then replace or edit the
 * backing list, each deferred to the event dispatch thread with invokeLater, so the list is only
 * changed there and row events fire where the table reads them. dispose unregisters the listener,
 * and update repaints every row without changing the list.
 */
package diaspora.faction;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

public class FactionAlertView extends AbstractTableModel implements FactionAlertListener {
	private final Faction faction;
	/**
	 * Holds the rows in model order. The image callback replaces it and the other callbacks edit
	 * it in place, always on the event dispatch thread.
	 */
	private ArrayList<FactionAlert> alerts;
	
	/**
	 * These indices drive every switch here and the panel's sort keys and column widths, so they
	 * must stay 0 to 4 to match getColumnCount.
	 */
	public static final int COL_STATE = 0;
	public static final int COL_TIME = 1;
	public static final int COL_TYPE = 2;
	public static final int COL_MESSAGE = 3;
	public static final int COL_SYSTEM = 4;
	
	public FactionAlertView(Faction faction) {
		this.alerts = new ArrayList<FactionAlert>();
		this.faction = faction;
		// Events can arrive as soon as this returns, but each one is queued onto the event
		// dispatch thread first.
		faction.addFactionAlertListener(this);
	}
	
	public FactionAlert getAlert(int row) {
		return alerts.get(row);
	}
	
	public void dispose() {
		faction.removeFactionAlertListener(this);
	}
	
	// TABLE MODEL
	
	public int getRowCount() {
		return alerts.size();
	}

	public int getColumnCount() {
		return 5;
	}
	
	@Override
	public String getColumnName(int column) {
		switch(column) {
		case COL_STATE: return "State";
		case COL_TIME: return "Time";
		case COL_TYPE: return "Type";
		case COL_MESSAGE: return "Message";
		case COL_SYSTEM: return "System";
		}
		// Fallback header for any index outside the COL_ range.
		return "col " + column;
	}
	
	@Override
	public Class<?> getColumnClass(int column) {
		switch(column) {
		case COL_STATE: return FactionAlertPrecedence.class;
		case COL_TIME: return Long.class;
		case COL_TYPE: return FactionAlertType.class;
		case COL_MESSAGE: return String.class;
		case COL_SYSTEM: return String.class;
		}
		return Object.class;
	}

	public Object getValueAt(int reletiveRowIndex, int column) {
		FactionAlert alert = alerts.get(reletiveRowIndex);
		
		switch(column) {
		case COL_STATE:
			return alert.getPrecedence();
		case COL_TIME:
			return alert.getTimeMillans();
		case COL_TYPE:
			return alert.getType();
		case COL_MESSAGE:
			return alert.getMessage();
		case COL_SYSTEM:
			// The cell is left empty when the alert has no solar model.
			if (alert.getSolarModel() != null) {
				return alert.getSolarModel().getName();
			}
			else {
				return null;
			}
		}
	
		return null;
	}	

	// FACTION ALERT LISTENER
	
	public void factionAlertImage(final Faction faction, final Collection<FactionAlert> alertsCollection) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// Copies the collection, so later changes to the caller's collection cannot alter
				// rows without firing an event.
				alerts = new ArrayList<FactionAlert>(alertsCollection);
				fireTableDataChanged();
			}
		});
	}

	public void factionAlertAdded(final Faction faction, final FactionAlert alert) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// The size is read before the add, so it is the index of the new last row, e.g. 3
				// rows gives 3.
				int rowIndex = alerts.size();
				alerts.add(alert);
				fireTableRowsInserted(rowIndex, rowIndex);
			}
		});
	}

	public void factionAlertRemoved(final Faction faction, final FactionAlert alert) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// indexOf returns -1 for an alert that is not listed, and then no row is removed
				// and no event fires.
				int rowIndex = alerts.indexOf(alert);
				if(rowIndex >= 0) {
					alerts.remove(rowIndex);
					fireTableRowsDeleted(rowIndex, rowIndex);
				}
			}
		});
	}

	public void update() {
		int rowCount = getRowCount();
		// Skips the event when the table is empty, since the range 0 to -1 would be invalid.
		if (rowCount > 0) {
			fireTableRowsUpdated(0, rowCount-1);
		}
	}
}
