package diaspora.faction.diplomacy;

import diaspora.time.TimeUtil;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

/**
 * Table of the treaties in force in one relation, kept up to date as the relation reports its
 * treaties.
 */
@SuppressWarnings("serial")
public class TreatyView extends AbstractTableModel implements FactionRelationListener {

	public static final int COL_TYPE = 0;
	public static final int COL_CONCLUDED = 1;

	private ArrayList<Treaty> treaties = new ArrayList<Treaty>();

	public TreatyView(FactionRelation relation) {
		// Registering delivers the current treaties at once.
		relation.addFactionRelationListener(this);
	}

	public Treaty getDatum(int row) {
		return treaties.get(row);
	}

	@Override
	public int getRowCount() {
		return treaties.size();
	}

	@Override
	public int getColumnCount() {
		return 2;
	}

	@Override
	public String getColumnName(int column) {
		switch (column) {
			case COL_TYPE:
				return "Treaty";
			case COL_CONCLUDED:
				return "Concluded";
		}
		return "col " + column;
	}

	@Override
	public Class<?> getColumnClass(int column) {
		switch (column) {
			case COL_TYPE:
				return TreatyType.class;
			case COL_CONCLUDED:
				return String.class;
		}
		return Object.class;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		Treaty treaty = treaties.get(rowIndex);
		switch (columnIndex) {
			case COL_TYPE:
				return treaty.getType();
			case COL_CONCLUDED:
				return TimeUtil.timeToString(treaty.getCreationTimeMillans());
		}
		return null;
	}

	@Override
	public void treatyImage(FactionRelation relation, Collection<Treaty> activeTreaties, Collection<PossibleTreaty> possibleTreaties) {
		final ArrayList<Treaty> image = new ArrayList<Treaty>(activeTreaties);
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				treaties = image;
				fireTableDataChanged();
			}
		});
	}

	/**
	 * Opinion and influence are not shown here.
	 */
	@Override
	public void opinionModifierImage(FactionRelation relation, Collection<OpinionModifier> modifiers) {
	}

	@Override
	public void opinionModifierUpdated(FactionRelation relation, Collection<OpinionModifier> modifiers, int oldOpinion, int newOpinion) {
	}

	@Override
	public void influenceImage(FactionRelation relation, int influence) {
	}

	@Override
	public void influenceUpdated(FactionRelation relation, int oldInfluence, int newInfluence) {
	}
}
