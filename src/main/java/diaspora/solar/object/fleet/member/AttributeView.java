/*
 * Presents an attribute model's levels as a two-column Swing table of name and level. The rows
 * come from a snapshot of attribute and level pairs, taken in the constructor and rebuilt by
 * update() on the event thread.
 */
package diaspora.solar.object.fleet.member;

import java.util.ArrayList;
import java.util.Map;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

/**
 * Table model of an attribute model: one row per attribute with its level.
 */
public class AttributeView extends AbstractTableModel {

	private final AttributeModel model;
	/**
	 * Snapshot of the levels; it is refreshed only by update(), not by changes in the model.
	 */
	private ArrayList<AttributeValue> attributes = new ArrayList<AttributeValue>();

	/**
	 * Column indices shared by getColumnName, getColumnClass and getValueAt; getColumnCount's
	 * fixed 2 must cover both.
	 */
	public static final int
		COL_NAME = 0,
		COL_LEVEL = 1;

	public AttributeView(final AttributeModel model) {
		this.model = model;
		// getAttributes returns an EnumMap, which iterates in declaration order, so the rows run
		// Perception, Reaction, Prediction, Planning, Creativity.
		for ( Map.Entry<Attribute,AttributeLevel> entry : model.getAttributes().entrySet() ) {
			attributes.add( new AttributeValue(entry.getKey(), entry.getValue().getLevel()) );
		}
	}

	@Override
	public int getRowCount() {
		return attributes.size();
	}

	@Override
	public int getColumnCount() {
		return 2;
	}

	@Override
	public String getColumnName(int columnIndex) {
		switch (columnIndex) {
			case COL_NAME:
				return "Attribute";
			case COL_LEVEL:
				return "Level";
		}
		return "col " + columnIndex;
	}

	@Override
	public Class<?> getColumnClass(int col) {
		switch ( col ) {
			case COL_NAME:
				return String.class;
			case COL_LEVEL:
				return Integer.class;
		}
		return Object.class;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		// rowIndex must lie within the snapshot, or the list throws IndexOutOfBoundsException.
		final AttributeValue attribute = attributes.get(rowIndex);
		switch (columnIndex) {
			case COL_NAME:
				return attribute.attribute.getDescription();
			case COL_LEVEL:
				return attribute.level;
		}
		return null;
	}

	public void update() {
		// The rebuild runs on the Swing event thread, where the table reads getValueAt, and the
		// model is read when the task runs, not when update() is called.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				int oldRowCount = attributes.size();
				attributes.clear();
				for ( Map.Entry<Attribute,AttributeLevel> entry : model.getAttributes().entrySet() ) {
					attributes.add( new AttributeValue(entry.getKey(), entry.getValue().getLevel()) );
				}
				int newRowCount = attributes.size();
				// A changed row count refreshes the whole table; otherwise every row is marked
				// updated, and with no rows nothing is fired.
				if ( oldRowCount != newRowCount ) {
					fireTableDataChanged();
				} else if ( newRowCount > 0 ) {
					fireTableRowsUpdated(0,newRowCount-1);
				}
			}
		});
	}

	private static class AttributeValue {
		private final Attribute attribute;
		private final int level;
		public AttributeValue(Attribute attribute, int level) {
			this.attribute = attribute;
			this.level = level;
		}
	}
}
