/*
 * Keeps a Swing table model of one faction's mobile hull designs, with one row per design across
 * thirteen columns. The constructor registers the model as a listener on the faction. Of all the
 * listener callbacks, only the four ship-design ones act. Each posts its change to the Swing event
 * thread with invokeLater, where the row list is replaced or edited and the matching table event
 * is fired, so edits are applied in the order they were posted. Call dispose when the table goes
 * away so the faction stops notifying the model.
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

public class FactionShipDesignView extends AbstractTableModel implements FactionListener {
	
	/**
	 * Kept so dispose unregisters from the same faction the constructor registered with.
	 */
	private final Faction faction;
	/**
	 * Row i of the table is element i of this list. An image swaps in a new list in the
	 * collection's iteration order, and additions append, so row order is arrival order since the
	 * last image.
	 */
	private ArrayList<MobileHullDesign> designs = new ArrayList<MobileHullDesign>();
	
	/**
	 * Column indices 0 to 12 are shared by getColumnName, getColumnClass and getValueAt.
	 * getColumnCount hard-codes 13 to match, so adding a column means changing all four.
	 */
	public static final int COL_TYPE = 0;
	public static final int COL_TYPECLASS = 1;
	public static final int COL_DESIGNATION = 2;
	public static final int COL_HULL_CLASS = 3;
	public static final int COL_VOLUME = 4;
	public static final int COL_CARGO_CAPACITY = 5;
	public static final int COL_ACCOMMODATION = 6;
	public static final int COL_DOCK_CAPACITY = 7;
	public static final int COL_SHIPYARD_CAPACITY = 8;
	public static final int COL_ACCELERATION = 9;
	public static final int COL_JUMP = 10;
	public static final int COL_SEW = 11;
	public static final int COL_MAINTENANCE = 12;
	
	/**
	 * The list starts empty and fills only when the faction delivers an image or additions through
	 * the callbacks below.
	 */
	public FactionShipDesignView(Faction faction) {
		this.faction = faction;
		this.faction.addFactionListener(this);
	}
	
	/**
	 * Returns the design at a model row; a row outside 0 to getRowCount()-1 throws
	 * IndexOutOfBoundsException.
	 */
	public MobileHullDesign getMember(int row) {
		return this.designs.get(row);
	}
	
	/**
	 * Undoes the constructor's registration. Until this is called, each ship-design callback still
	 * posts work to the event thread.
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
		return 13;
	}
	
	@Override
	public String getColumnName(int column) {
		// Columns beyond the constants get a generic header such as "col 13" rather than an
		// exception.
		switch (column) {
		case COL_TYPE: return "Type";
		case COL_TYPECLASS: return "Class";
		case COL_DESIGNATION: return "Designation";
		case COL_HULL_CLASS: return "Hull Class";
		case COL_VOLUME: return "Volume (SCU)";
		case COL_CARGO_CAPACITY: return "Cargo (SCU)";
		case COL_ACCOMMODATION: return "Accommodation";
		case COL_DOCK_CAPACITY: return "Dock (SCU)";
		case COL_SHIPYARD_CAPACITY: return "Shipyard (SCU)";
		case COL_ACCELERATION: return "Acceleration (g)";
		case COL_JUMP: return "Jump (pc)";
		case COL_SEW: return "SEW (pc)";
		case COL_MAINTENANCE: return "Maintenance";
		default: return "col " + column;
		}
	}
	
	@Override
	public Class<?> getColumnClass(int column) {
		// JTable picks a renderer per column from these classes, so each entry must match what
		// getValueAt returns for that column.
		switch (column) {
		case COL_TYPE: return DesignatedString.class;
		case COL_TYPECLASS: return DesignatedString.class;
		case COL_DESIGNATION: return Designation.class;
		case COL_HULL_CLASS: return Long.class;
		case COL_VOLUME: return Long.class;
		case COL_CARGO_CAPACITY: return Long.class;
		case COL_ACCOMMODATION: return Long.class;
		case COL_DOCK_CAPACITY: return Long.class;
		case COL_SHIPYARD_CAPACITY: return Long.class;
		case COL_ACCELERATION: return Double.class;
		case COL_JUMP: return Double.class;
		case COL_SEW: return Double.class;
		case COL_MAINTENANCE: return Double.class;
		default: return Object.class;
		}
	}

	@Override
	public Object getValueAt(int row, int column) {
		// The row is looked up before the column switch, so a bad row index throws even for an
		// unknown column.
		MobileHullDesign design = this.designs.get(row);
		switch (column) {
		// Both text columns pair their text with the design's Designation in a DesignatedString,
		// the class declared for them.
		case COL_TYPE: return new DesignatedString(design.getType(), design.getDesignation());
		case COL_TYPECLASS: return new DesignatedString(design.getTypeClass(), design.getDesignation());
		case COL_DESIGNATION: return design.getDesignation();
		// The Hull Class column is filled from getCombatInitiative.
		case COL_HULL_CLASS: return design.getCombatInitiative();
		case COL_VOLUME: return design.getVolume();
		case COL_CARGO_CAPACITY: return design.getCargoCapacity();
		case COL_ACCOMMODATION: return design.getInhabitantCapacity();
		case COL_DOCK_CAPACITY: return design.getDockCapacity();
		case COL_SHIPYARD_CAPACITY: return design.getShipyardCapacity();
		case COL_ACCELERATION: return design.getAccelerationInG();
		case COL_JUMP: return design.getJumpDriveRange();
		case COL_SEW: return design.getSEWRange();
		case COL_MAINTENANCE: return design.getMaintenanceSCU();
		// Unknown columns yield null, matching the Object class declared for them.
		default: return null;
		}
	}
	
	/**
	 * Fleet, agent and the other non-ship-design events are accepted and dropped, since the class
	 * must implement every listener callback.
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
	
	/**
	 * The collection is copied into a fresh list inside the runnable, so the copy reflects the
	 * collection as it stands when the event thread runs it, not when this method was called.
	 */
	@Override
	public void factionShipDesignImage(Faction source, Collection<MobileHullDesign> children) {
		//setup
		final Collection<MobileHullDesign> designs = children;
		
		//execute
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				FactionShipDesignView.this.designs = new ArrayList<MobileHullDesign>(designs);
				// A data-changed event is used rather than row events because the row count and
				// every row may differ from before.
				FactionShipDesignView.this.fireTableDataChanged();
			}
		});
	}
	
	/**
	 * Appends at the end: with 3 rows, the new design gets index 3 and rowsInserted(3, 3) is
	 * fired. Nothing checks for an existing equal design, so a repeated add makes a second row.
	 */
	@Override
	public void factionShipDesignAdded(Faction source, MobileHullDesign design) {
		//setup
		final MobileHullDesign newDesign = design;
		
		//execute
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				// The size is read before add so that it equals the index the new element lands
				// at.
				int row = FactionShipDesignView.this.designs.size();
				FactionShipDesignView.this.designs.add(newDesign);
				FactionShipDesignView.this.fireTableRowsInserted(row, row);
			}
		});
	}
	
	/**
	 * Finds the row by equals and ignores a design not in the list. Writing the argument back into
	 * the matched slot puts this instance in place of the equal one held before, and the row event
	 * makes the table reread that row.
	 */
	@Override
	public void factionShipDesignUpdated(Faction source, MobileHullDesign design) {
		//setup
		final MobileHullDesign oldDesign = design;
		
		//execute
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				int row = FactionShipDesignView.this.designs.indexOf(oldDesign);
				if (row >= 0) {
					FactionShipDesignView.this.designs.set(row, oldDesign);
					FactionShipDesignView.this.fireTableRowsUpdated(row, row);
				}
			}
		});
	}
	
	/**
	 * Removes the first row equal to the design. There is no check for -1 here, so a design not in
	 * the list makes remove throw IndexOutOfBoundsException on the event thread, and no event is
	 * fired.
	 */
	@Override
	public void factionShipDesignRemoved(Faction source, MobileHullDesign design) {
		//setup
		final MobileHullDesign oldDesign = design;
		
		//execute
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				int row = FactionShipDesignView.this.designs.indexOf(oldDesign);
				FactionShipDesignView.this.designs.remove(row);
				FactionShipDesignView.this.fireTableRowsDeleted(row, row);
			}
		});
	}
	
	/**
	 * Drams are not shown here; FactionStructureDesignView handles the structure-design callbacks
	 * that follow.
	 */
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
}
