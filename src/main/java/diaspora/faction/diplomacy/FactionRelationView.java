package diaspora.faction.diplomacy;

import diaspora.alliance.Alliance;
import diaspora.alliance.AllianceIdentifier;
import diaspora.faction.Attitude;
import diaspora.faction.Faction;
import diaspora.faction.FactionIdentifier;
import diaspora.faction.FactionManager;
import diaspora.faction.FactionManagerListener;
import diaspora.faction.Government;
import diaspora.faction.Group;
import diaspora.renderer.LongProgress;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

/**
 * Table of every faction as seen from one faction: how it regards them, what they think of it,
 * the influence it holds with them, their demands on it and their threat. The row list is only
 * changed on the Swing event thread.
 */
@SuppressWarnings("serial")
public class FactionRelationView extends AbstractTableModel implements FactionManagerListener {

	private final Faction faction;
	private final FactionManager factionManager;
	/**
	 * The row list is replaced or edited only on the event thread, where the table reads it.
	 */
	private ArrayList<Faction> factions = new ArrayList<Faction>();

	public static final int COL_FACTION = 0;
	public static final int COL_ALLIANCE = 1;
	public static final int COL_GROUP = 2;
	public static final int COL_GOVERNMENT = 3;
	public static final int COL_ATTITUDE = 4;
	public static final int COL_OPINION = 5;
	public static final int COL_INFLUENCE = 6;
	public static final int COL_DEMANDS = 7;
	public static final int COL_THREAT = 8;

	/**
	 * The largest influence a relation holds.
	 */
	private static final long MAX_INFLUENCE = 65535;

	public FactionRelationView(Faction faction, FactionManager factionManager) {
		this.faction = faction;
		this.factionManager = factionManager;
		// Registering delivers factionImage, which fills in the rows later on the event thread.
		factionManager.addFactionManagerListener(this);
	}

	public Faction getFaction(int row) {
		return factions.get(row);
	}

	/**
	 * Until this is called the manager keeps this model registered and goes on queueing row
	 * changes.
	 */
	public void dispose() {
		factionManager.removeFactionManagerListener(this);
	}

	@Override
	public int getRowCount() {
		return factions.size();
	}

	@Override
	public int getColumnCount() {
		return 9;
	}

	@Override
	public String getColumnName(int column) {
		switch (column) {
			case COL_FACTION:
				return "Faction";
			case COL_ALLIANCE:
				return "Alliance";
			case COL_GROUP:
				return "Group";
			case COL_GOVERNMENT:
				return "Government";
			case COL_ATTITUDE:
				return "Our Attitude";
			case COL_OPINION:
				return "Their Opinion";
			case COL_INFLUENCE:
				return "Our Influence";
			case COL_DEMANDS:
				return "Demands";
			case COL_THREAT:
				return "Threat";
		}
		return "col " + column;
	}

	@Override
	public Class<?> getColumnClass(int column) {
		switch (column) {
			case COL_FACTION:
				return FactionIdentifier.class;
			case COL_ALLIANCE:
				return AllianceIdentifier.class;
			case COL_GROUP:
				return Group.class;
			case COL_GOVERNMENT:
				return Government.class;
			case COL_ATTITUDE:
				return Attitude.class;
			case COL_OPINION:
				return OpinionValue.class;
			case COL_INFLUENCE:
				return LongProgress.class;
			case COL_DEMANDS:
				return Integer.class;
			case COL_THREAT:
				return Double.class;
		}
		return Object.class;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		Faction other = factions.get(rowIndex);
		switch (columnIndex) {
			case COL_FACTION:
				return other.getFactionIdentifier();
			case COL_ALLIANCE:
				Alliance alliance = other.getAlliance();
				// A faction without an alliance shows an empty cell.
				return alliance != null ? alliance.getAllianceIdentifier() : null;
			case COL_GROUP:
				return other.getGroup();
			case COL_GOVERNMENT:
				return other.getGovernment();
			case COL_ATTITUDE:
				return faction.getAttitudeTowards(other);
			case COL_OPINION:
				return other.getRelationTo(faction).getOpinionValue();
			case COL_INFLUENCE:
				// The other faction's relation to this one holds the influence this one has won
				// with it.
				return new LongProgress(other.getRelationTo(faction).getInfluence(), MAX_INFLUENCE);
			case COL_DEMANDS:
				return faction.getFactionDemands(other).size();
			case COL_THREAT:
				// Only the threat this faction has discovered is shown, except its own.
				return other == faction ? other.getThreat() : other.getDiscoveredThreat();
		}
		return null;
	}

	@Override
	public void factionImage(FactionManager fm, final Collection<Faction> factions) {
		// The copy is taken on the calling thread, since the manager's collection may change
		// before the runnable runs.
		final ArrayList<Faction> image = new ArrayList<Faction>(factions);
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				FactionRelationView.this.factions = image;
				fireTableDataChanged();
			}
		});
	}

	@Override
	public void factionAdded(FactionManager fm, final Faction added) {
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				// The index is taken on the event thread, so the inserted-row event matches the
				// list as the table sees it.
				int index = factions.size();
				factions.add(added);
				fireTableRowsInserted(index, index);
			}
		});
	}

	@Override
	public void factionRemoved(FactionManager fm, final Faction removed) {
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				// A faction not in the list is skipped without an event, for example one already
				// removed.
				int index = factions.indexOf(removed);
				if (index >= 0) {
					factions.remove(index);
					fireTableRowsDeleted(index, index);
				}
			}
		});
	}

	/**
	 * Redraws every row, for example after opinions or threats have changed.
	 */
	public void update() {
		// An empty table gets no event, because the range 0 to -1 names no rows.
		int n = getRowCount();
		if (n > 0) {
			fireTableRowsUpdated(0, n - 1);
		}
	}
}
