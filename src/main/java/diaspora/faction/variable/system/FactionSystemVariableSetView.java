/*
 * Shows a FactionSystemVariableSet as a four-column Swing table of key, type, system and value.
 * The view registers itself as a listener on construction. Each event is moved onto the Swing
 * event thread with invokeLater, and there the row list is changed and the table notified. The
 * first image replaces the whole list, later adds append at the end, and updates and removals find
 * their row by key equality; dispose unregisters the view.
 */
package diaspora.faction.variable.system;

import diaspora.agent.term.TermType;
import diaspora.agent.term.constant.ConstantTerm;

import java.util.ArrayList;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

/**
 * Table model view of a FactionSystemVariableSet.
 */
@SuppressWarnings("serial")
public class FactionSystemVariableSetView extends AbstractTableModel implements FactionSystemVariableSetListener {
	
	/**
	 * variableSet
	 */
	private final FactionSystemVariableSet variableSet;
	
	/**
	 * Variables list
	 */
	private ArrayList<FactionSystemVariable> variables = new ArrayList<FactionSystemVariable>();

	
	/**
	 * columns
	 */
	private static final int COL_KEY = 0;
	private static final int COL_TYPE = 1;
	private static final int COL_SYSTEM = 2;
	private static final int COL_VALUE = 3;
	

	/**
	 * Constructor
	 */
	public FactionSystemVariableSetView(FactionSystemVariableSet variableSet) {
		this.variableSet = variableSet;
		// Registering triggers an image callback at once, but the rows appear only when the queued
		// task runs, so the table starts empty.
		variableSet.addFactionSystemVariableSetListener(this);
	}

	
	/**
	 * Get a faction variable.
	 */
	public FactionSystemVariable getVariable(int row) {
		// Row indexes follow the row list; an index out of range throws IndexOutOfBoundsException.
		return variables.get(row);
	}
	
	
	/**
	 * Dispose
	 */
	public void dispose() {
		variableSet.removeFactionSystemVariableSetListener(this);
	}
	
	
	@Override
	public int getRowCount() {
		return variables.size();
	}

	
	@Override
	public int getColumnCount() {
		return 4;
	}

	
	@Override
	public String getColumnName(int columnIndex) {
		switch (columnIndex) {
		case COL_KEY:	return "Key";
		case COL_TYPE:	return "Type";
		case COL_SYSTEM:	return "System";
		case COL_VALUE:	return "Value";
		default:		return "col " + columnIndex;
		}
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		switch (columnIndex) {
		case COL_KEY:	return String.class;
		case COL_TYPE:	return TermType.class;
		// System and Value share ConstantTerm as column class; the system cell holds the key's
		// SystemTerm.
		case COL_SYSTEM:	
		case COL_VALUE:	return ConstantTerm.class;
		default:		return Object.class;
		}
	}
	
	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		FactionSystemVariable var = variables.get(rowIndex);
		switch (columnIndex) {
		case COL_KEY: 	return var.getKey().getDefinition().getKey();
		case COL_TYPE: 	return var.getKey().getDefinition().getType();
		case COL_SYSTEM:return var.getKey().getSystem();
		case COL_VALUE:	return var.getTerm();
		default:		return null;
		}
	}
	
	
	@Override
	public void factionSystemVariableImage(
			final FactionSystemVariableSet factionSystemVariableSet,
			final ArrayList<FactionSystemVariable> image) {
		SwingUtilities.invokeLater(new Runnable() { public void run() {
			// The image list itself becomes the row list; the set builds a new ArrayList for each
			// image, so the view and the set do not share it.
			variables = image;
			fireTableDataChanged();
		}});

	}

	
	@Override
	public void factionSystemVariableAdded(
			final FactionSystemVariableSet variableSet,
			final FactionSystemVariable var) {
		SwingUtilities.invokeLater(new Runnable() { public void run() {
			// New rows go at the end rather than at their sorted key position, so after adds the
			// row order can differ from the set's key order.
			int index = variables.size();
			variables.add(index, var);
			fireTableRowsInserted(index, index);
		}});
	}

	
	@Override
	public void factionSystemVariableUpdated(
			final FactionSystemVariableSet variableSet,
			final FactionSystemVariable var) {
		SwingUtilities.invokeLater(new Runnable() { public void run() {
			// Linear search by key equality; an update for a key not in the list is ignored.
			for (int i = 0; i < variables.size(); i++)
				if (variables.get(i).getKey().equals(var.getKey())) {
					variables.set(i, var);
					fireTableRowsUpdated(i, i);
					break;
				}
		}});
	}

	
	@Override
	public void factionSystemVariableRemoved(
			final FactionSystemVariableSet variableSet,
			final FactionSystemVariable var) {
		SwingUtilities.invokeLater(new Runnable() { public void run() {
			// A removal for a key that is not in the list changes nothing.
			for (int i = 0; i < variables.size(); i++)
				if (variables.get(i).getKey().equals(var.getKey())) {
					variables.remove(i);
					fireTableRowsDeleted(i, i);
					break;
				}
		}});
	}

	
}
