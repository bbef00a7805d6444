package diaspora.faction.diplomacy;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

/**
 * Table of the treaties on offer in one relation, with their cost, kept up to date as the
 * relation reports its treaties.
 */
@SuppressWarnings("serial")
public class PossibleTreatyView extends AbstractTableModel implements FactionRelationListener {

	public static final int COL_TYPE = 0;
	public static final int COL_COST = 1;

	private ArrayList<PossibleTreaty> treaties = new ArrayList<PossibleTreaty>();

	public PossibleTreatyView(FactionRelation relation) {
		// Registering delivers the current offers at once.
		relation.addFactionRelationListener(this);
	}

	public PossibleTreaty getDatum(int row) {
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
			case COL_COST:
				return "Cost (drams)";
		}
		return "col " + column;
	}

	@Override
	public Class<?> getColumnClass(int column) {
		switch (column) {
			case COL_TYPE:
				return TreatyType.class;
			case COL_COST:
				return BigInteger.class;
		}
		return Object.class;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		PossibleTreaty treaty = treaties.get(rowIndex);
		switch (columnIndex) {
			case COL_TYPE:
				return treaty.getType();
			case COL_COST:
				return treaty.getCostDrams();
		}
		return null;
	}

	@Override
	public void treatyImage(FactionRelation relation, Collection<Treaty> activeTreaties, Collection<PossibleTreaty> possibleTreaties) {
		final ArrayList<PossibleTreaty> image = new ArrayList<PossibleTreaty>(possibleTreaties);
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
