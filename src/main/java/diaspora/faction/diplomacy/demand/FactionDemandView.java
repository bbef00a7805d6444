/*
 * Adapts one faction's demands to a four-column Swing table model. It registers itself as a
 * listener on the faction when built and keeps its own row list. That list is replaced, appended
 * to or trimmed only inside tasks posted to the Swing event thread, the same thread Swing uses to
 * read the table. Of the listener callbacks, only the three demand ones do anything. update()
 * reports every row as changed so that clock-dependent cells, such as deadline progress, are
 * redrawn. dispose must be called to unregister from the faction.
 */
package diaspora.faction.diplomacy.demand;

import diaspora.agent.Agent;
import diaspora.alliance.Alliance;
import diaspora.faction.Faction;
import diaspora.faction.FactionListener;
import diaspora.faction.Government;
import diaspora.faction.diplomacy.PendingLegislation;
import diaspora.faction.diplomacy.correspondence.Message;
import diaspora.faction.diplomacy.news.NewsItem;
import diaspora.renderer.DeadlineProgress;
import diaspora.solar.SolarModel;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.member.MobileHullDesign;
import diaspora.solar.object.fleet.member.StaticHullDesign;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

public class FactionDemandView extends AbstractTableModel implements
		FactionListener {

	private final Faction faction;
	/**
	 * Changed only on the Swing event thread. The image callback swaps in a new copy instead of
	 * keeping the collection it was passed.
	 */
	private ArrayList<FactionDemand> demands = new ArrayList<FactionDemand>();
	
	/**
	 * These indices are shared with the panel's renderer setup and column widths, and
	 * getColumnCount's fixed 4 must match them.
	 */
	public final static int COL_DEADLINE = 0;
	public final static int COL_FACTION = 1;
	public final static int COL_MESSAGE = 2;
	public final static int COL_SYSTEM = 3;
	
	public FactionDemandView(Faction faction) {
		this.faction = faction;
		faction.addFactionListener(this);
	}
	
	/**
	 * row is a model index, so callers showing a sorted table must convert the view index first.
	 */
	public FactionDemand getDemand(int row) {
		return demands.get(row);
	}
	
	/**
	 * Unregisters from the faction; until this is called, the faction keeps notifying this model
	 * and keeps it reachable.
	 */
	public void dispose() {
		faction.removeFactionListener(this);
	}
	
	@Override
	public int getRowCount() {
		return demands.size();
	}

	@Override
	public int getColumnCount() {
		return 4;
	}
	
	@Override
	public String getColumnName(int column) {
		switch( column ) {
		case COL_DEADLINE: return "Deadline";
		case COL_FACTION: return "Faction";
		case COL_MESSAGE: return "Message";
		case COL_SYSTEM: return "System";
		default: return "col "+column;
		}
	}

	@Override
	public Class<?> getColumnClass(int column) {
		switch( column ) {
		// The column class selects the table's default renderer for each column; the panel
		// registers renderers for the first three of these types.
		case COL_DEADLINE: return DeadlineProgress.class;
		case COL_FACTION: return Faction.class;
		case COL_MESSAGE: return FactionDemandModel.class;
		case COL_SYSTEM: return SolarModel.class;
		default: return Object.class;
		}
	}
	
	@Override
	public Object getValueAt(int row, int column) {
		FactionDemand demand = demands.get(row);
		switch( column ) {
		case COL_DEADLINE:
			// Null when the demand has no deadline.
			return demand.getDeadlineProgress();
		case COL_FACTION:
			return demand.getFaction();
		case COL_MESSAGE:
			return demand.getModel();
		case COL_SYSTEM:
			// Null when the demand has neither a reference system nor a fleet with a known system.
			return demand.getReferenceLocation();
		default:
			return null;
		}
	}

	@Override
	public void factionFleetImage(Faction faction, Collection<Fleet> fleets) {}
	@Override
	public void factionFleetAdded(Faction faction, Fleet fleet) {}

	@Override
	public void factionFleetRemoved(Faction faction, Fleet fleet,
			SolarModel solar) {}

	@Override
	public void factionAgentImage(Faction faction, Collection<Agent> agents) {}

	@Override
	public void factionAgentAdded(Faction faction, Agent agent) {}

	@Override
	public void factionAgentRemoved(Faction faction, Agent agent) {}

	@Override
	public void factionShipDesignImage(Faction faction,
			Collection<MobileHullDesign> hulls) {}

	@Override
	public void factionShipDesignAdded(Faction faction, MobileHullDesign hull) {}

	@Override
	public void factionShipDesignUpdated(Faction faction, MobileHullDesign hull) {}

	@Override
	public void factionShipDesignRemoved(Faction faction, MobileHullDesign hull) {}

	@Override
	public void factionDramsUpdated(Faction faction, BigInteger drams) {}
	@Override
	public void factionStructureDesignImage(Faction faction, Collection<StaticHullDesign> hulls) {}
	@Override
	public void factionStructureDesignAdded(Faction faction, StaticHullDesign hull) {}
	@Override
	public void factionStructureDesignUpdated(Faction faction, StaticHullDesign hull) {}
	@Override
	public void factionStructureDesignRemoved(Faction faction, StaticHullDesign hull) {}

	@Override
	public void factionDemandImage(Faction faction, final Collection<FactionDemand> demandsCollection) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				// Copying means later changes to the passed collection do not alter the rows.
				demands = new ArrayList<FactionDemand>(demandsCollection);
				fireTableDataChanged();
			}
		});
	}

	@Override
	public void factionDemandAdded(Faction faction, final FactionDemand demand) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				// The size is read before adding so that it is the index of the new last row.
				int row = demands.size();
				demands.add(demand);
				fireTableRowsInserted(row, row);
			}
		});
	}

	@Override
	public void factionDemandRemoved(Faction faction, final FactionDemand demand) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				// Matched by equals. A demand that was never added, or was already removed, is
				// ignored and fires no event.
				int row = demands.indexOf(demand);
				if( row >= 0 ) {
					demands.remove(row);
					fireTableRowsDeleted(row, row);
				}
			}
		});
	}

	@Override
	public void factionMessageImage(Faction faction, Collection<Message> messages) {}
	@Override
	public void factionMessageAdded(Faction faction, Message message) {}
	@Override
	public void factionMessageRemoved(Faction faction, Message message) {}

	@Override
	public void factionNewsImage(Faction faction, Collection<NewsItem> news) {}
	@Override
	public void factionNewsItemAdded(Faction faction, NewsItem item) {}
	@Override
	public void factionNewsItemRemoved(Faction faction, NewsItem item) {}

	@Override
	public void factionOccupiedSystemImage(Faction faction,
			Collection<SolarModel> systems) {}

	@Override
	public void factionOccupiedSystemAdded(Faction faction, SolarModel system) {}

	@Override
	public void factionOccupiedSystemRemoved(Faction faction,
			SolarModel system) {}

	@Override
	public void factionAllianceUpdated(Faction faction, Alliance alliance) {}

	@Override
	public void factionNameChanged(Faction faction, String name) {}

	@Override
	public void factionPendingLegislationImage(Faction faction,
			Collection<PendingLegislation> legislations) {}

	@Override
	public void governmentUpdated(Faction faction, Government government) {}
	
	public void update() {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				int rowCount = getRowCount();
				// With zero rows there is no valid row range to report, so no event is fired.
				if( rowCount > 0 ) {
					fireTableRowsUpdated(0, rowCount-1);
				}
			}
		});
	}
	
}
