/*
 * Keeps a Swing table model of a faction's static hull designs, with one row per structure design
 * across ten columns, kept in step through the faction's listener callbacks. Only the four
 * structure-design callbacks do anything. Each defers its list edit and table event to the Swing
 * event thread via invokeLater, so after construction the list is touched only by those runnables.
 * The model registers itself in the constructor and is released with dispose. It has no Type,
 * Acceleration or Jump columns, so its indices differ from the ship-design table's.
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

public class FactionStructureDesignView extends AbstractTableModel implements FactionListener {
	
	/**
	 * Registration target, reused by dispose.
	 */
	private final Faction faction;
	/**
	 * Element i is row i. An image replaces the list wholesale, and additions append to it.
	 */
	private ArrayList<StaticHullDesign> designs = new ArrayList<StaticHullDesign>();
	
	/**
	 * Indices 0 to 9 are keyed by the three switch methods below; getColumnCount must stay 10, one
	 * more than the last index.
	 */
	public static final int COL_TYPECLASS = 0;
	public static final int COL_DESIGNATION = 1;
	public static final int COL_HULL_CLASS = 2;
	public static final int COL_VOLUME = 3;
	public static final int COL_CARGO_CAPACITY = 4;
	public static final int COL_ACCOMMODATION = 5;
	public static final int COL_DOCK_CAPACITY = 6;
	public static final int COL_SHIPYARD_CAPACITY = 7;
	public static final int COL_SEW = 8;
	public static final int COL_MAINTENANCE = 9;
	
	/**
	 * Registers immediately; rows appear only after the faction calls an image or add callback.
	 */
	public FactionStructureDesignView(Faction faction) {
		this.faction = faction;
		this.faction.addFactionListener(this);
	}
	
	/**
	 * Model-row lookup for callers acting on a chosen design; throws IndexOutOfBoundsException
	 * outside 0 to getRowCount()-1.
	 */
	public StaticHullDesign getMember(int row) {
		return this.designs.get(row);
	}
	
	/**
	 * Without this call, structure-design events keep being queued onto the event thread for this
	 * model.
	 */
	public void dispose() {
		this.faction.removeFactionListener(this);
	}
	
	@Override
	public int getRowCount() {
		return this.designs.size();
	}

	@Override
	public int getColumnCount() {
		return 10;
	}
	
	@Override
	public String getColumnName(int column) {
		// Unknown columns get "col n" headers; for example, column 10 is "col 10".
		switch (column) {
		case COL_TYPECLASS: return "Class";
		case COL_DESIGNATION: return "Designation";
		case COL_HULL_CLASS: return "Hull Class";
		case COL_VOLUME: return "Volume (SCU)";
		case COL_CARGO_CAPACITY: return "Cargo (SCU)";
		case COL_ACCOMMODATION: return "Accommodation";
		case COL_DOCK_CAPACITY: return "Dock (SCU)";
		case COL_SHIPYARD_CAPACITY: return "Shipyard (SCU)";
		case COL_SEW: return "SEW (pc)";
		case COL_MAINTENANCE: return "Maintenance";
		default: return "col " + column;
		}
	}
	
	@Override
	public Class<?> getColumnClass(int column) {
		// The declared classes steer the JTable's choice of renderer, so keep them in line with
		// getValueAt.
		switch (column) {
		case COL_TYPECLASS: return DesignatedString.class;
		case COL_DESIGNATION: return Designation.class;
		case COL_HULL_CLASS: return Long.class;
		case COL_VOLUME: return Long.class;
		case COL_CARGO_CAPACITY: return Long.class;
		case COL_ACCOMMODATION: return Long.class;
		case COL_DOCK_CAPACITY: return Long.class;
		case COL_SHIPYARD_CAPACITY: return Long.class;
		case COL_SEW: return Double.class;
		case COL_MAINTENANCE: return Double.class;
		default: return Object.class;
		}
	}

	@Override
	public Object getValueAt(int row, int column) {
		// Fetching the design first means an invalid row throws whatever the column.
		StaticHullDesign design = this.designs.get(row);
		switch (column) {
		// The Class column wraps the type class with the designation as a DesignatedString; there
		// is no separate Type column here.
		case COL_TYPECLASS: return new DesignatedString(design.getTypeClass(), design.getDesignation());
		case COL_DESIGNATION: return design.getDesignation();
		// Hull Class shows getCombatInitiative, as in the ship table.
		case COL_HULL_CLASS: return design.getCombatInitiative();
		case COL_VOLUME: return design.getVolume();
		case COL_CARGO_CAPACITY: return design.getCargoCapacity();
		case COL_ACCOMMODATION: return design.getInhabitantCapacity();
		case COL_DOCK_CAPACITY: return design.getDockCapacity();
		case COL_SHIPYARD_CAPACITY: return design.getShipyardCapacity();
		case COL_SEW: return design.getSEWRange();
		case COL_MAINTENANCE: return design.getMaintenanceSCU();
		default: return null;
		}
	}
	
	/**
	 * Fleet, agent and ship-design events are handled by FactionVisibleFleetsView and
	 * FactionShipDesignView, and are ignored here.
	 */
	@Override
	public void factionFleetImage(Faction source, Collection<Fleet> children) {
		//nothing
	}
	
	@Override
	public void factionFleetAdded(Faction source, Fleet fleet) {
		//nothing
	}
	
	@Override
	public void factionFleetRemoved(Faction source, Fleet fleet, SolarModel solarModel) {
		//nothing
	}
	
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
	
	/**
	 * The collection is not copied until the runnable runs, so the list built on the event thread
	 * holds whatever the collection contains at that time.
	 */
	@Override
	public void factionStructureDesignImage(Faction source, Collection<StaticHullDesign> children) {
		//setup
		final Collection<StaticHullDesign> designs = children;
		
		//execute
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				FactionStructureDesignView.this.designs = new ArrayList<StaticHullDesign>(designs);
				// A full data-changed event is needed because both the count and the contents may
				// change.
				FactionStructureDesignView.this.fireTableDataChanged();
			}
		});
	}
	
	/**
	 * Appends at the index equal to the old size: with 0 rows, the design becomes row 0 and
	 * rowsInserted(0, 0) fires. An equal design added twice appears twice.
	 */
	@Override
	public void factionStructureDesignAdded(Faction source, StaticHullDesign design) {
		//setup
		final StaticHullDesign newDesign = design;
		
		//execute
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				int row = FactionStructureDesignView.this.designs.size();
				FactionStructureDesignView.this.designs.add(newDesign);
				FactionStructureDesignView.this.fireTableRowsInserted(row, row);
			}
		});
	}
	
	/**
	 * Looks up by equals, stores the given instance over the equal one found, then fires a
	 * single-row update. An unknown design leaves the table untouched.
	 */
	@Override
	public void factionStructureDesignUpdated(Faction source, StaticHullDesign design) {
		//setup
		final StaticHullDesign oldDesign = design;
		
		//execute
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				int row = FactionStructureDesignView.this.designs.indexOf(oldDesign);
				if (row >= 0) {
					FactionStructureDesignView.this.designs.set(row, oldDesign);
					FactionStructureDesignView.this.fireTableRowsUpdated(row, row);
				}
			}
		});
	}
	
	/**
	 * Removes the first equal design. Unlike the update callback, it does not test for -1, so a
	 * design never listed makes remove(-1) throw on the event thread before any event fires.
	 */
	@Override
	public void factionStructureDesignRemoved(Faction source, StaticHullDesign design) {
		//setup
		final StaticHullDesign oldDesign = design;
		
		//execute
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				int row = FactionStructureDesignView.this.designs.indexOf(oldDesign);
				FactionStructureDesignView.this.designs.remove(row);
				FactionStructureDesignView.this.fireTableRowsDeleted(row, row);
			}
		});
	}
	
	/**
	 * Demand, message, news, system, alliance, name, legislation and government events are not
	 * shown by this table.
	 */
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
}
