package diaspora.faction.diplomacy;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

/**
 * Table of one kind of treaty in one relation, the type in the first of two columns, kept up to
 * date as the relation reports its treaties. Subclasses pick their treaties from each report and
 * give the second column.
 */
@SuppressWarnings("serial")
public abstract class AbstractTreatyView<T> extends AbstractTableModel implements FactionRelationListener {

	public static final int COL_TYPE = 0;

	protected ArrayList<T> treaties = new ArrayList<T>();

	protected AbstractTreatyView(FactionRelation relation) {
		// Registering delivers the current treaties at once.
		relation.addFactionRelationListener(this);
	}

	/**
	 * The treaties of this table's kind among those the relation reports.
	 */
	protected abstract Collection<T> select(Collection<Treaty> activeTreaties, Collection<PossibleTreaty> possibleTreaties);

	/**
	 * The row indexes the current list, so call on the event thread.
	 */
	public T getDatum(int row) {
		return treaties.get(row);
	}

	@Override
	public int getRowCount() {
		return treaties.size();
	}

	@Override
	public int getColumnCount() {
		// The type column, plus the one column each subclass supplies.
		return 2;
	}

	@Override
	public void treatyImage(FactionRelation relation, Collection<Treaty> activeTreaties, Collection<PossibleTreaty> possibleTreaties) {
		// The selection is copied on the reporting thread, so the event thread never reads a
		// collection the caller may still change.
		final ArrayList<T> image = new ArrayList<T>(select(activeTreaties, possibleTreaties));
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				// The list is swapped whole on the event thread, where the table reads it, so a
				// reader never sees a half-built list.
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
