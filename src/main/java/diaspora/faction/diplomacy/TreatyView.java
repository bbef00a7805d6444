/*
 * Table model of the treaties in force in one relation. select keeps only the active treaties from
 * what the relation reports, so the rows are held in the inherited treaties list. Each row shows
 * the treaty type and its conclusion time, formatted by TimeUtil.
 */
package diaspora.faction.diplomacy;

import diaspora.time.TimeUtil;

import java.util.Collection;

/**
 * Table of the treaties in force in one relation, kept up to date as the relation reports its
 * treaties.
 */
@SuppressWarnings("serial")
public class TreatyView extends AbstractTreatyView<Treaty> {

	public static final int COL_CONCLUDED = 1;

	public TreatyView(FactionRelation relation) {
		super(relation);
	}

	@Override
	public String getColumnName(int column) {
		switch (column) {
			case COL_TYPE:
				return "Treaty";
			case COL_CONCLUDED:
				return "Concluded";
		}
		// Any column beyond the two defined ones gets a generic "col N" name.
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

	/**
	 * Possible treaties are dropped, so no row appears for a treaty not yet concluded.
	 */
	@Override
	protected Collection<Treaty> select(Collection<Treaty> activeTreaties, Collection<PossibleTreaty> possibleTreaties) {
		return activeTreaties;
	}
}
