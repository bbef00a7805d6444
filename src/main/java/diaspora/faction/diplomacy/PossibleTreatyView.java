/*
 * Shows the treaties a relation offers, with a treaty-type column and a cost column. The treaties
 * list, row handling and refreshing come from AbstractTreatyView. This subclass names the two
 * columns, gives their classes and values, and through select keeps the offers rather than the
 * treaties in force out of what the relation reports.
 */
package diaspora.faction.diplomacy;

import java.math.BigInteger;
import java.util.Collection;

/**
 * Table of the treaties on offer in one relation, with their cost, kept up to date as the
 * relation reports its treaties.
 */
@SuppressWarnings("serial")
public class PossibleTreatyView extends AbstractTreatyView<PossibleTreaty> {

	/**
	 * COL_TYPE is inherited; the cost column follows it.
	 */
	public static final int COL_COST = 1;

	public PossibleTreatyView(FactionRelation relation) {
		super(relation);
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
				// Never null, since PossibleTreaty turns a null cost into zero.
				return treaty.getCostDrams();
		}
		return null;
	}

	@Override
	protected Collection<PossibleTreaty> select(Collection<Treaty> activeTreaties, Collection<PossibleTreaty> possibleTreaties) {
		// The active treaties are ignored, so every row is an offer and none is a treaty already
		// in force.
		return possibleTreaties;
	}
}
