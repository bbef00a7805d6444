/*
 * Exposes a FactionVariableDefinitionSet as a Swing table model with two columns, key and type. It
 * registers itself as a listener in its constructor. Each callback queues its change with
 * SwingUtilities.invokeLater, so the row list changes only on the event thread and in the order
 * the set reported. dispose unregisters it.
 */
package diaspora.faction.variable.definition;

import diaspora.agent.term.TermType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

public class FactionVariableDefinitionSetView extends AbstractTableModel implements FactionVariableDefinitionSetListener {

	private final FactionVariableDefinitionSet definitionSet;
	/**
	 * Kept sorted by key so that binary searches can find rows. It stays empty until the queued
	 * image arrives.
	 */
	private ArrayList<FactionVariableDefinition> definitions = new ArrayList<FactionVariableDefinition>();

	private static final int COL_KEY = 0;
	private static final int COL_TYPE = 1;

	private static final Comparator<FactionVariableDefinition> COMPARATOR = new Comparator<FactionVariableDefinition>() {
		@Override
		public int compare(FactionVariableDefinition o1, FactionVariableDefinition o2) {
			return o1.getKey().compareTo(o2.getKey());
		}

	};

	public FactionVariableDefinitionSetView(FactionVariableDefinitionSet set) {
		definitionSet = set;

		set.addFactionVariableDefinitionSetListener(this);
	}

	/**
	 * Row indices follow the list, so they are in key order.
	 */
	public FactionVariableDefinition getDefinition(int row) {
		return definitions.get(row);
	}

	public void dispose() {
		definitionSet.removeFactionVariableDefinitionSetListener(this);
	}

	@Override
	public int getRowCount() {
		return definitions.size();
	}

	@Override
	public int getColumnCount() {
		return 2;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case COL_KEY:
			return "Key";
		case COL_TYPE:
			return "Type";
		default:
			return "col " + col;
		}
	}

	@Override
	public Class<?> getColumnClass(int colIndex) {
		switch (colIndex) {
		case COL_KEY:
			return String.class;
		case COL_TYPE:
			return TermType.class;
		}
		return Object.class;
	}

	@Override
	public Object getValueAt(int row, int col) {
		FactionVariableDefinition def = definitions.get(row);
		switch (col) {
		case COL_KEY:
			return def.getKey();
		case COL_TYPE:
			return def.getType();
		}

		return null;
	}

	@Override
	public void factionVariableDefinitionImage(FactionVariableDefinitionSet set, final ArrayList<FactionVariableDefinition> image) {

		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				definitions = image;
				// The image list is a fresh copy made by the set, so the view can keep it and sort
				// it in place.
				Collections.sort(definitions, COMPARATOR);
				fireTableDataChanged();
			}
		});
	}

	@Override
	public void factionVariableDefinitionAdded(FactionVariableDefinitionSet set, FactionVariableDefinition def) {
		addUpdate(def);
	}

	private void addUpdate(final FactionVariableDefinition def) {
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				// A negative result encodes the insertion point. With keys a and c, adding b
				// returns -2, which gives index 1, between them.
				int index = Collections.binarySearch(definitions, def, COMPARATOR);
				if (index < 0) {
					// no exact match, figure insertion point
					int insertionIndex = -index - 1;
					definitions.add(insertionIndex, def);
					fireTableRowsInserted(insertionIndex, insertionIndex);
				} else {
					// replace
					definitions.set(index, def);
					fireTableRowsUpdated(index, index);
				}
			}
		});
	}

	@Override
	public void factionVariableDefinitionRemoved(FactionVariableDefinitionSet set, final FactionVariableDefinition def) {

		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				// Matching is by key alone, through COMPARATOR. If no row has the key, nothing
				// changes.
				int index = Collections.binarySearch(definitions, def, COMPARATOR);
				if (index >= 0) {

					definitions.remove(index);
					fireTableRowsDeleted(index, index);
				}
			}
		});

	}

}
