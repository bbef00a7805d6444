package diaspora.solar.object.fleet;

import diaspora.agent.term.FleetList;
import diaspora.faction.Faction;
import diaspora.faction.FactionIdentifier;
import diaspora.renderer.DesignatedString;
import diaspora.solar.SolarModel;
import diaspora.solar.object.fleet.member.Designation;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * An editable, ordered list of {@link Fleet fleets} of any faction, as a table model: faction,
 * fleet, designation and system. Rows are added, removed and swapped by the list dialog.
 */
public class FleetFactionListView extends AbstractTableModel
{
	public static final int COL_FACTION = 0;
	public static final int COL_FLEET = 1;
	public static final int COL_DESIGNATION = 2;
	public static final int COL_SYSTEM = 3;
	
	private final ArrayList<Fleet> fleets = new ArrayList<Fleet>();
	
	public FleetFactionListView()
	{
	}
	
	public FleetFactionListView(List<Fleet> fleets)
	{
		// The fleets are copied in, so later changes to the given list do not change the rows.
		this.fleets.addAll(fleets);
	}
	
	/**
	 * Appends the fleet as the last row.
	 */
	public void add(Fleet fleet)
	{
		int row = fleets.size();
		fleets.add(fleet);
		fireTableRowsInserted(row, row);
	}
	
	public void remove(int index)
	{
		// An index out of range throws before any event is fired, so the table is never told about
		// a row that was not removed.
		fleets.remove(index);
		fireTableRowsDeleted(index, index);
	}
	
	/**
	 * Moves the row at index1 to index2; the rows between shift by one towards index1.
	 */
	public void swap(int index1, int index2)
	{
		// The remove runs first, so index2 counts in the shortened list. Example: swap(1, 3) on A
		// B C D gives A C D B, and swap(3, 1) gives A D B C; every row between the two moved, so
		// the whole range is reported updated.
		fleets.add(index2, fleets.remove(index1));
		fireTableRowsUpdated(Math.min(index1, index2), Math.max(index1, index2));
	}
	
	/**
	 * The rows in their current order, as a new list.
	 */
	public FleetList getFleetList()
	{
		return new FleetList(fleets);
	}

	@Override
	public int getRowCount() { return fleets.size(); }

	@Override
	public int getColumnCount() { return 4; }
	
	@Override
	public String getColumnName(int c)
	{
		switch (c)
		{
		case COL_FACTION:
			return "Faction";
		case COL_FLEET:
			return "Fleet";
		case COL_DESIGNATION:
			return "Designation";
		case COL_SYSTEM:
			return "System";
		default:
			return "col " + c;
		}
	}
	
	@Override
	public Class<?> getColumnClass(int c)
	{
		switch (c)
		{
		case COL_FACTION:
			return FactionIdentifier.class;
		case COL_FLEET:
			return DesignatedString.class;
		case COL_DESIGNATION:
			return Designation.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col)
	{
		Fleet fleet = fleets.get(row);
		switch (col)
		{
		case COL_FACTION:
			Faction faction = fleet.getFaction();
			// A fleet without a faction shows an empty faction cell.
			return faction == null ? null : faction.getFactionIdentifier();
		case COL_FLEET:
			return new DesignatedString(fleet.getName(), fleet.getDesignation());
		case COL_DESIGNATION:
			return fleet.getDesignation();
		case COL_SYSTEM:
			SolarModel system = fleet.getSolarModel();
			// A fleet outside any system shows an empty string.
			return system == null ? "" : system.getName();
		default:
			return null;
		}
	}
}
