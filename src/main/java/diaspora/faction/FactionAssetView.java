/*
 * Lists the faction's fleets as a thirteen-column table model. As a FactionListener it acts only
 * on the fleet image, added and removed callbacks, each deferring its list edit to the event
 * dispatch thread; every other callback does nothing. Cell values are computed from the live fleet
 * on each getValueAt call and wrapped in the renderer types that getColumnClass names. update also
 * posts its full-row refresh to the event dispatch thread, so it can be called from any thread.
 */
package diaspora.faction;

import diaspora.agent.Agent;
import diaspora.alliance.Alliance;
import diaspora.faction.diplomacy.PendingLegislation;
import diaspora.faction.diplomacy.correspondence.Message;
import diaspora.faction.diplomacy.demand.FactionDemand;
import diaspora.faction.diplomacy.news.NewsItem;
import diaspora.renderer.DesignatedString;
import diaspora.renderer.LongProgress;
import diaspora.renderer.SuspendableLong;
import diaspora.renderer.SuspendableString;
import diaspora.solar.PlayerRouteConstraint;
import diaspora.solar.SolarModel;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.member.Designation;
import diaspora.solar.object.fleet.member.MobileHullDesign;
import diaspora.solar.object.fleet.member.StaticHullDesign;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

public class FactionAssetView extends AbstractTableModel implements FactionListener {
	private final Faction faction;
	/**
	 * Fleets in model row order, changed only on the event dispatch thread.
	 */
	private ArrayList<Fleet> members;
	
	/**
	 * Indices 0 to 12 must match getColumnCount's 13 and the switch cases in both column methods.
	 */
	public static final int COL_NAME = 0;
	public static final int COL_DESIGNATION = 1;
	public static final int COL_SYSTEM = 2;
	public static final int COL_ROUTE = 3;
	public static final int COL_MEMBERS = 4;
	public static final int COL_VOLUME = 5;
	public static final int COL_CARGO = 6;
	public static final int COL_LIMITS = 7;
	public static final int COL_INHABITANTS = 8;
	public static final int COL_SUPPLIES = 9;
	public static final int COL_CULTURE = 10;
	public static final int COL_MAINTENANCE = 11;
	public static final int COL_SPARES = 12;
	
	public FactionAssetView(Faction faction) {
		this.members = new ArrayList<Fleet>();
		this.faction = faction;
		faction.addFactionListener(this);
	}
	
	public Fleet getMember(int row) {
		return members.get(row);
	}
	
	public void dispose() {
		faction.removeFactionListener(this);
	}
	
	// TABLE MODEL
	
	public int getRowCount() {
		return members.size();
	}

	public int getColumnCount() {
		return 13;
	}
	
	@Override
	public String getColumnName(int column) {
		switch(column) {
		case COL_NAME: return "Name";
		case COL_DESIGNATION: return "Designation";
		case COL_SYSTEM: return "System";
		case COL_ROUTE: return "Route";
		case COL_MEMBERS: return "Members";
		case COL_VOLUME: return "Volume (SCU)";
		case COL_CARGO: return "Cargo (SCU)";
		case COL_LIMITS: return "Cargo Limits";
		case COL_INHABITANTS: return "Inhabitants";
		case COL_SUPPLIES: return "Supplies";
		case COL_CULTURE: return "Culture";
		case COL_MAINTENANCE: return "Maintenance";
		case COL_SPARES: return "Spares";
		}
		return "col " + column;
	}
	
	@Override
	public Class<?> getColumnClass(int column) {
		switch(column) {
		case COL_NAME: return DesignatedString.class;
		case COL_DESIGNATION: return Designation.class;
		case COL_SYSTEM: return String.class;
		case COL_ROUTE: return String.class;
		case COL_MEMBERS: return SuspendableLong.class;
		case COL_VOLUME: return Long.class;
		case COL_CARGO: return LongProgress.class;
		case COL_LIMITS: return SuspendableString.class;
		case COL_INHABITANTS: return LongProgress.class;
		case COL_SUPPLIES: return LongProgress.class;
		// The switch matches on values, so listing spares before culture does not change the
		// mapping.
		case COL_SPARES: return LongProgress.class;
		case COL_CULTURE: return Integer.class;
		case COL_MAINTENANCE: return Double.class;
		}
		return Object.class;
	}

	public Object getValueAt(int reletiveRowIndex, int column) {
		// Values are read from the fleet on every call rather than cached, so a full-row update
		// event is enough to show new state.
		Fleet fleet = members.get(reletiveRowIndex);
		
		switch(column) {
		case COL_NAME:
			return new DesignatedString(fleet.getName(), fleet.getDesignation());
		case COL_DESIGNATION:
			return fleet.getDesignation();
		case COL_SYSTEM:
			if (fleet.getSolarModel() != null) {
				return fleet.getSolarModel().getName();
			}
			else {
				return null;
			}
		case COL_ROUTE:
			PlayerRouteConstraint routeConstraint = fleet.getRouteConstraint();
			if (routeConstraint != null) {
				return routeConstraint.getName();
			}
			else {
				return null;
			}
		case COL_MEMBERS:
			if (fleet.isConstructionSuspended()) {
				// Both branches carry the same member count, and the flag records whether
				// construction is suspended.
				return new SuspendableLong(fleet.getNumberOfMembers(), true);
			}
			else {
				return new SuspendableLong(fleet.getNumberOfMembers(), false);
			}
		case COL_VOLUME:
			return fleet.getVolume();
		case COL_CARGO:
			// Pairs the current load with the capacity, e.g. 30 of 120.
			return new LongProgress(fleet.getFreightStore().getLoad(), fleet.getFreightStore().getCapacity());
		case COL_LIMITS:
			// Pairs the limit ID with whether the freight store's alerts are pacified.
			return new SuspendableString(fleet.getFreightStoreLimitID(), fleet.getFreightStore().isAlertsPacified());
		case COL_INHABITANTS:
			return new LongProgress(fleet.getTotalInhabitants(), fleet.getTotalAccommodation());
		case COL_SUPPLIES: {
			// Fleets with no accommodation leave the supplies and culture cells empty.
			if (fleet.getTotalAccommodation() == 0) {
				return null;
			}
			else {
				// Measures replenishment days against a fixed scale of 512, e.g. 128 days gives
				// 128 of 512.
				return new LongProgress(fleet.getReplenishmentsDays(), 512);
			}
		}
		case COL_CULTURE: {
			if (fleet.getTotalAccommodation() == 0) {
				return null;
			}
			else {
				return fleet.getCulturalFactor();
			}
		}		
		case COL_MAINTENANCE: {
			return fleet.getMaintenanceSCU();
		}
		case COL_SPARES: {
			// Fleets with no total maintenance leave the spares cell empty, while other fleets use
			// the same 512-day scale as supplies.
			if (fleet.getTotalMaintenance() == 0) {
				return null;
			}
			else {
				return new LongProgress(fleet.getSparesDays(), 512);
			}
		}
		}
	
		return null;
	}	
	
	// FACTION LISTENER
	
	public void factionFleetImage(final Faction faction, final Collection<Fleet> memberCollection) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// Copies the collection, so later changes to the caller's collection cannot alter
				// rows without an event.
				members = new ArrayList<Fleet>(memberCollection);
				fireTableDataChanged();
			}
		});
	}

	public void factionFleetAdded(final Faction faction, final Fleet member) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// The size is read before the add, so it is the index of the appended row.
				int rowIndex = members.size();
				members.add(member);
				fireTableRowsInserted(rowIndex, rowIndex);
			}
		});
	}

	public void factionFleetRemoved(final Faction faction, final Fleet member, final SolarModel dest) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// Looks up the fleet's current model row by equality, because earlier additions
				// and removals can shift it.
				int rowIndex = members.indexOf(member);
				members.remove(rowIndex);
				fireTableRowsDeleted(rowIndex, rowIndex);
			}
		});
	}

	/**
	 * The remaining listener callbacks are intentionally empty, because this table shows fleets
	 * only.
	 */
	public void factionAgentImage(Faction faction, Collection<Agent> agents) {}
	public void factionAgentAdded(Faction faction, Agent agent) {}
	public void factionAgentRemoved(Faction faction, Agent agent) {}
	public void factionShipDesignImage(Faction faction, Collection<MobileHullDesign> designs) {}
	public void factionShipDesignAdded(Faction faction, MobileHullDesign design) {}
	public void factionShipDesignUpdated(Faction faction, MobileHullDesign design) {}
	public void factionShipDesignRemoved(Faction faction, MobileHullDesign design) {}
	public void factionDramsUpdated(Faction faction, BigInteger drams) {}
	public void factionStructureDesignImage(Faction faction, Collection<StaticHullDesign> designs) {}
	public void factionStructureDesignAdded(Faction faction, StaticHullDesign design) {}
	public void factionStructureDesignUpdated(Faction faction, StaticHullDesign design) {}
	public void factionStructureDesignRemoved(Faction faction, StaticHullDesign design) {}
	public void factionDemandImage(Faction faction, Collection<FactionDemand> demands) {}
	public void factionDemandAdded(Faction faction, FactionDemand demand) {}
	public void factionDemandRemoved(Faction faction, FactionDemand demand) {}
	public void factionMessageImage(Faction faction, Collection<Message> messages) {}
	public void factionMessageAdded(Faction faction, Message message) {}
	public void factionMessageRemoved(Faction faction, Message message) {}
	public void factionNewsImage(Faction faction, Collection<NewsItem> newsItems) {}
	public void factionNewsItemAdded(Faction faction, NewsItem newsItem) {}
	public void factionNewsItemRemoved(Faction faction, NewsItem newsItem) {}
	public void factionOccupiedSystemImage(Faction faction, Collection<SolarModel> solars) {}
	public void factionOccupiedSystemAdded(Faction faction, SolarModel solar) {}
	public void factionOccupiedSystemRemoved(Faction faction, SolarModel solar) {}
	public void factionAllianceUpdated(Faction faction, Alliance alliance) {}
	public void factionNameChanged(Faction faction, String name) {}
	public void factionPendingLegislationImage(Faction faction, Collection<PendingLegislation> pendingLegislation) {}
	public void governmentUpdated(Faction faction, Government government) {}

	public void update() {
		// Unlike FactionAlertView.update, this method posts its work to the event dispatch thread
		// itself.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				int rowCount = getRowCount();
				// Skips the event when the table is empty, since the range 0 to -1 would be
				// invalid.
				if (rowCount > 0) {
					fireTableRowsUpdated(0, rowCount-1);
				}
			}
		});
	}
}
