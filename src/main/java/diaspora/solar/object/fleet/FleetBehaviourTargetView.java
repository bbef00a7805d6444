/*
 * Swing table model with one row per behaviour targeting one fleet, showing the behaviour agent's
 * name and the behaviour's root name. It registers itself with the fleet in the constructor, and
 * dispose unregisters it. Each listener callback defers its list change and table event to the
 * Swing event thread, so the list is only touched there and changes apply in the order the
 * callbacks arrived.
 */
package diaspora.solar.object.fleet;

import diaspora.agent.behaviour.Behaviour;

import java.util.ArrayList;
import java.util.Set;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

public class FleetBehaviourTargetView extends AbstractTableModel implements FleetBehaviourTargetListener {

	private final Fleet fleet;
	private ArrayList<Behaviour> behaviours = new ArrayList<Behaviour>();

	private static final int COL_AGENT = 0;
	private static final int COL_BEHAVIOUR = 1;
	
	public static final String COLNAME_AGENT = "Agent";
	public static final String COLNAME_BEHAVIOUR = "Behaviour";
	
	public FleetBehaviourTargetView(Fleet fleet) {
		
		this.fleet = fleet;
		
		// Events can arrive as soon as this runs; each is queued for the event thread.
		fleet.addFleetBehaviourTargetListener(this);
	}
	
	public int indexOf(Behaviour behaviour) {
		return behaviours.indexOf(behaviour);
	}
	
	public Behaviour getBehaviour(int index) {
		return behaviours.get(index);
	}
	
	/**
	 * Call when the table is discarded, or the fleet keeps this model as a listener.
	 */
	public void dispose() {
		
		fleet.removeFleetBehaviourTargetListener(this);
	}
	
	@Override
	public int getRowCount() {
		return behaviours.size();
	}

	@Override
	public int getColumnCount() {
		return 2;
	}
	
	@Override
	public String getColumnName(int column) {

		switch(column) {
			case COL_AGENT: return COLNAME_AGENT;
			case COL_BEHAVIOUR: return COLNAME_BEHAVIOUR;
			default: return "col "+column;
		}
	}

	@Override
	public Class<?> getColumnClass(int column) {
		
		switch(column) {
			case COL_AGENT: return String.class;
			case COL_BEHAVIOUR: return String.class;
			default: return Object.class;
		}
	}
	
	@Override
	public Object getValueAt(int row, int column) {
		
		Behaviour behaviour = behaviours.get(row);
		
		switch(column) {
			case COL_AGENT: return behaviour.getAgent().getName();
			case COL_BEHAVIOUR: return behaviour.getRootName();
			default: return null;
		}
	}

	
	@Override
	public void behaviourTargetImage(final Fleet fleet,
			final Set<Behaviour> image) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// The image replaces the list wholesale, and row order follows the set's iteration
				// order.
				behaviours.clear();
				behaviours.addAll(image);
				fireTableDataChanged();
			}});
	}
	
	@Override
	public void behaviourTargetAdded(final Fleet fleet, final Behaviour b) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// The old size is the new row's index, so 3 rows before means an insert at row 3.
				int size = behaviours.size();
				behaviours.add(b);
				fireTableRowsInserted(size, size);
			}});
	}

	@Override
	public void behaviourTargetRemoved(final Fleet fleet, final Behaviour b) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				int i = behaviours.indexOf(b);
				behaviours.remove(i);
				fireTableRowsDeleted(i, i);
			}});
	}

}
