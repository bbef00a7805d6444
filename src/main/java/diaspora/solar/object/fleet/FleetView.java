package diaspora.solar.object.fleet;

import diaspora.installation.ShipyardSummary;
import diaspora.solar.object.fleet.member.DockSummary;
import diaspora.solar.object.fleet.member.FleetMember;

import java.util.Collection;
import java.util.Iterator;

import javax.swing.SwingUtilities;

/**
 * A table model listing every {@link diaspora.solar.object.fleet.member.FleetMember fleet member} of a {@link Fleet},
 * kept current from the fleet's and the members' events. It shows the columns of an {@link ExportFleetView} without
 * the price, with the dock and shipyard summaries in place of their bare capacities, and keeps every member.
 */
public class FleetView extends ExportFleetView
{
	/**
	 * Members are only filled in when the fleet sends an image or member events, so the table
	 * starts empty.
	 */
	public FleetView(Fleet fleet)
	{
		super(fleet);
	}
	
	/* === TableModel methods === */

	/**
	 * Must stay one more than the highest COL_ constant shown, since the column indices run 0 to 12.
	 */
	@Override
	public int getColumnCount() { return 13; }
	/**
	 * The classes returned here must match the values getValueAt returns for each column, so the
	 * table can pick a renderer.
	 */
	@Override
	public Class<?> getColumnClass(int c)
	{
		// Only the dock and shipyard columns differ from ExportFleetView; every other column is
		// answered by it.
		switch (c)
		{
		case COL_DOCK_CAPACITY:
			return DockSummary.class;
		case COL_SHIPYARD_CAPACITY:
			return ShipyardSummary.class;
		default:
			return super.getColumnClass(c);
		}
	}

	@Override
	public Object getValueAt(int row, int col)
	{
		switch (col)
		{
		case COL_DOCK_CAPACITY:
			// row is a model index into members, which is kept in the fleet's order.
			return members.get(row).getDockSummary();
		case COL_SHIPYARD_CAPACITY:
			return members.get(row).getShipyardSummary();
		default:
			return super.getValueAt(row, col);
		}
	}
	
	/* === FleetListener methods === */

	@Override
	public void fleetImage(Fleet fleet, Collection<FleetMember> fleetMembers, long fleetAccommodation, long[] inhabitants, long[] inhabitantCapacity, long fleetSupplies, long fleetSupplyCapacity)
	{
		// Updates the members and fires off a data update event.
		SwingUtilities.invokeLater(new Runnable()
		{
			// Runs on the event thread, so the list and the table's reads of it never interleave.
			public void run()
			{
				// Unregister from every old member before clearing, or a member missing from the
				// new image would keep notifying this view.
				for (Iterator<FleetMember> iter = members.iterator(); iter.hasNext();)
				{
					// Each member is unhooked before the list is cleared, since afterwards there
					// would be no reference left to remove this listener from.
					FleetMember member = iter.next();
					member.removeFleetMemberListener(FleetView.this);
				}
				// Cleared only after every old member is unhooked in the loop above.
				members.clear();
				
				// Each new member is both listed and listened to, so its later changes reach this
				// view.
				for (FleetMember m : fleetMembers)
				{
					members.add(m);
					m.addFleetMemberListener(FleetView.this);
				}
				// The whole member list may have changed, so a full data-changed event is fired
				// rather than per-row events.
				fireTableDataChanged();
			}
		});
	}

	@Override
	public void fleetMemberAdded(Fleet fleet, final FleetMember member)
	{
		// Deferred to the event thread like every other change to members.
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				// The new row goes at the end, so its index is the size before the add.
				int row = members.size();
				members.add(member);
				member.addFleetMemberListener(FleetView.this);
				
				// One row event for the appended index, e.g. with 4 members already shown the new
				// row is 4.
				fireTableRowsInserted(row, row);
			}
		});
	}
}
