/*
 * Keeps a Swing table model of the fleets a faction reports, with one row per fleet across six
 * columns. The fleet image, added and removed callbacks queue their list edits on the Swing event
 * thread and fire the matching table events; every other callback is empty. The model registers in
 * the constructor, and dispose unregisters it. update fires a row-updated event over all rows
 * without changing the list, so the table rereads each fleet's current values.
 */
package diaspora.faction;

import diaspora.agent.Agent;
import diaspora.alliance.Alliance;
import diaspora.faction.diplomacy.PendingLegislation;
import diaspora.faction.diplomacy.correspondence.Message;
import diaspora.faction.diplomacy.demand.FactionDemand;
import diaspora.faction.diplomacy.news.NewsItem;
import diaspora.renderer.DesignatedString;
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

public class FactionVisibleFleetsView extends AbstractTableModel implements FactionListener {
	
	/**
	 * Registration target, reused by dispose.
	 */
	private final Faction faction;
	/**
	 * Row i is fleet i. An image swaps in a new list, and additions append.
	 */
	private ArrayList<Fleet> members = new ArrayList<Fleet>();
	
	/**
	 * Indices 0 to 5 are used by the switches below; getColumnCount returns 6 to match.
	 */
	public static final int COL_SYSTEM = 0;
	public static final int COL_NAME = 1;
	public static final int COL_DESIGNATION = 2;
	public static final int COL_MEMBERS = 3;
	public static final int COL_VOLUME = 4;
	public static final int COL_ACCOMMODATION = 5;
	
	public FactionVisibleFleetsView(Faction faction) {
		this.faction = faction;
		this.faction.addFactionListener(this);
	}
	
	/**
	 * Model-row lookup; throws IndexOutOfBoundsException outside 0 to getRowCount()-1.
	 */
	public Fleet getMember(int row) {
		return this.members.get(row);
	}
	
	public void dispose() {
		this.faction.removeFactionListener(this);
	}
	
	@Override
	public int getRowCount() {
		return this.members.size();
	}

	@Override
	public int getColumnCount() {
		return 6;
	}
	
	@Override
	public String getColumnName(int column) {
		switch (column) {
		case COL_SYSTEM: return "System";
		case COL_NAME: return "Name";
		case COL_DESIGNATION: return "Designation";
		case COL_MEMBERS: return "Members";
		case COL_VOLUME: return "Volume (SCU)";
		case COL_ACCOMMODATION: return "Accommodation";
		default: return "col " + column;
		}
	}
	
	@Override
	public Class<?> getColumnClass(int column) {
		switch (column) {
		// System is declared String, and its cell is null for a fleet with no solar model.
		case COL_SYSTEM: return String.class;
		case COL_NAME: return DesignatedString.class;
		case COL_DESIGNATION: return Designation.class;
		case COL_MEMBERS: return Long.class;
		case COL_VOLUME: return Long.class;
		case COL_ACCOMMODATION: return Long.class;
		default: return Object.class;
		}
	}

	@Override
	public Object getValueAt(int row, int column) {
		// The fleet is fetched before the switch, so a bad row throws for any column.
		Fleet fleet = this.members.get(row);
		switch (column) {
		// The null check guards the name lookup, giving an empty cell rather than an exception for
		// a fleet outside any solar model.
		case COL_SYSTEM: return (fleet.getSolarModel() != null ? fleet.getSolarModel().getName() : null);
		// The Name cell carries the fleet's designation alongside its name.
		case COL_NAME: return new DesignatedString(fleet.getName(), fleet.getDesignation());
		case COL_DESIGNATION: return fleet.getDesignation();
		case COL_MEMBERS: return fleet.getNumberOfMembers();
		case COL_VOLUME: return fleet.getVolume();
		case COL_ACCOMMODATION: return fleet.getTotalAccommodation();
		default: return null;
		}
	}
	
	/**
	 * Copies the collection on the event thread when the runnable runs, then fires data-changed
	 * because the row count may differ.
	 */
	@Override
	public void factionFleetImage(Faction source, Collection<Fleet> children) {
		//setup
		final Collection<Fleet> fleets = children;
		
		//execute
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				FactionVisibleFleetsView.this.members = new ArrayList<Fleet>(fleets);
				FactionVisibleFleetsView.this.fireTableDataChanged();
			}
		});
	}
	
	/**
	 * Appends: with 2 fleets, the new one is row 2 and rowsInserted(2, 2) fires. Adding the same
	 * fleet twice gives two rows.
	 */
	@Override
	public void factionFleetAdded(Faction source, Fleet fleet) {
		//setup
		final Fleet newFleet = fleet;
		
		//execute
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				int row = FactionVisibleFleetsView.this.members.size();
				FactionVisibleFleetsView.this.members.add(newFleet);
				FactionVisibleFleetsView.this.fireTableRowsInserted(row, row);
			}
		});
	}
	
	/**
	 * The solarModel argument is not used. Removes the first equal fleet; with no check for -1, an
	 * unlisted fleet makes remove throw on the event thread.
	 */
	@Override
	public void factionFleetRemoved(Faction source, Fleet fleet, SolarModel solarModel) {
		//setup
		final Fleet oldFleet = fleet;
		
		//execute
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				int row = FactionVisibleFleetsView.this.members.indexOf(oldFleet);
				FactionVisibleFleetsView.this.members.remove(row);
				FactionVisibleFleetsView.this.fireTableRowsDeleted(row, row);
			}
		});
	}
	
	/**
	 * Agent, design and diplomacy events are not shown in this table.
	 */
	@Override
	public void factionAgentImage(Faction source, Collection<Agent> children) {
		//nothing
	}
	
	@Override
	public void factionAgentAdded(Faction source, Agent added) {
		//nothing
	}
	
	@Override
	public void factionAgentRemoved(Faction source, Agent removed) {
		//nothing
	}
	
	@Override
	public void factionShipDesignImage(Faction source, Collection<MobileHullDesign> children) {
		//nothing
	}
	
	@Override
	public void factionShipDesignAdded(Faction source, MobileHullDesign design) {
		//nothing
	}
	
	@Override
	public void factionShipDesignUpdated(Faction source, MobileHullDesign design) {
		//nothing
	}
	
	@Override
	public void factionShipDesignRemoved(Faction source, MobileHullDesign design) {
		//nothing
	}
	
	@Override
	public void factionDramsUpdated(Faction source, BigInteger averageDrams) {
		//nothing
	}
	
	@Override
	public void factionStructureDesignImage(Faction source, Collection<StaticHullDesign> children) {
		//nothing
	}
	
	@Override
	public void factionStructureDesignAdded(Faction source, StaticHullDesign added) {
		//nothing
	}
	
	@Override
	public void factionStructureDesignUpdated(Faction source, StaticHullDesign updated) {
		//nothing
	}
	
	@Override
	public void factionStructureDesignRemoved(Faction source, StaticHullDesign removed) {
		//nothing
	}
	
	@Override
	public void factionDemandImage(Faction source, Collection<FactionDemand> children) {
		//nothing
	}
	
	@Override
	public void factionDemandAdded(Faction source, FactionDemand demand) {
		//nothing
	}
	
	@Override
	public void factionDemandRemoved(Faction source, FactionDemand demand) {
		//nothing
	}
	
	@Override
	public void factionMessageImage(Faction source, Collection<Message> children) {
		//nothing
	}
	
	@Override
	public void factionMessageAdded(Faction source, Message message) {
		//nothing
	}
	
	@Override
	public void factionMessageRemoved(Faction source, Message message) {
		//nothing
	}
	
	@Override
	public void factionNewsImage(Faction source, Collection<NewsItem> children) {
		//nothing
	}
	
	@Override
	public void factionNewsItemAdded(Faction source, NewsItem report) {
		//nothing
	}
	
	@Override
	public void factionNewsItemRemoved(Faction source, NewsItem report) {
		//nothing
	}
	
	@Override
	public void factionOccupiedSystemImage(Faction source, Collection<SolarModel> children) {
		//nothing
	}
	
	@Override
	public void factionOccupiedSystemAdded(Faction source, SolarModel model) {
		//nothing
	}
	
	@Override
	public void factionOccupiedSystemRemoved(Faction source, SolarModel model) {
		//nothing
	}
	
	@Override
	public void factionAllianceUpdated(Faction source, Alliance alliance) {
		//nothing
	}
	
	@Override
	public void factionNameChanged(Faction source, String name) {
		//nothing
	}
	
	@Override
	public void factionPendingLegislationImage(Faction source, Collection<PendingLegislation> children) {
		//nothing
	}

	@Override
	public void governmentUpdated(Faction source, Government government) {
		//nothing
	}
	
	/**
	 * Refreshes every row and leaves the list alone. The count is read inside the runnable, so it
	 * matches the list after earlier queued edits: with 4 rows it fires rowsUpdated(0, 3). An
	 * empty table fires nothing, since there is no row range to report.
	 */
	public void update() {
		//execute
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				int rowCount = getRowCount();
				if (rowCount > 0) fireTableRowsUpdated(0, rowCount - 1);
			}
		});
	}
}
