package diaspora.solar.object.fleet;

import diaspora.renderer.DesignatedString;
import diaspora.solar.SolarModel;
import diaspora.solar.object.fleet.member.Designation;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.table.AbstractTableModel;

/**
 * A table model listing a fixed set of {@link Fleet fleets}: name, designation, system, number
 * of members and task. The values are read from the fleets each time the table asks.
 */
public class FleetListView extends AbstractTableModel
{
	public static final int COL_FLEET = 0;
	public static final int COL_DESIGNATION = 1;
	public static final int COL_SYSTEM = 2;
	public static final int COL_MEMBERS = 3;
	public static final int COL_TASK = 4;
	
	private final ArrayList<Fleet> fleets;
	
	public FleetListView(Collection<Fleet> fleets)
	{
		// A copy, so the rows stay fixed whatever happens to the given collection.
		this.fleets = new ArrayList<Fleet>(fleets);
	}
	
	/**
	 * Gets the fleet at the specified model <code>index</code>.
	 */
	public Fleet getMember(int index)
	{
		return fleets.get(index);
	}
	
	/**
	 * The model index of the fleet, or -1 when it is not listed.
	 */
	public int indexOf(Fleet fleet)
	{
		// Matches by equals and gives the first match.
		return fleets.indexOf(fleet);
	}

	@Override
	public int getRowCount() { return fleets.size(); }

	@Override
	public int getColumnCount() { return 5; }
	
	@Override
	public String getColumnName(int c)
	{
		switch (c)
		{
		case COL_FLEET:
			return "Fleet";
		case COL_DESIGNATION:
			return "Designation";
		case COL_SYSTEM:
			return "System";
		case COL_MEMBERS:
			return "Members";
		case COL_TASK:
			return "Task";
		default:
			return "col " + c;
		}
	}
	
	@Override
	public Class<?> getColumnClass(int c)
	{
		switch (c)
		{
		case COL_FLEET:
			return DesignatedString.class;
		case COL_DESIGNATION:
			return Designation.class;
		case COL_MEMBERS:
			// Integer is Comparable, so a row sorter orders this column by number rather than as
			// text.
			return Integer.class;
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
		case COL_FLEET:
			return new DesignatedString(fleet.getName(), fleet.getDesignation());
		case COL_DESIGNATION:
			return fleet.getDesignation();
		case COL_SYSTEM:
			// A fleet between systems has no solar model.
			SolarModel system = fleet.getSolarModel();
			return system == null ? "" : system.getName();
		case COL_MEMBERS:
			return fleet.getNumberOfMembers();
		case COL_TASK:
			return fleet.getTaskDescription();
		default:
			return null;
		}
	}
}
