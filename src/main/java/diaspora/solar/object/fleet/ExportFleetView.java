/*
 * Keeps a Swing table model of the fleet members whose export price is above zero, mirroring a
 * Fleet through listener callbacks. The constructor registers with the fleet. fleetImage rebuilds
 * the whole list, fleetMemberAdded and fleetMemberRemoved insert or delete single rows, and member
 * change events refresh the affected row. Every change to the members list and every table event
 * is posted to the Swing event thread with invokeLater, so they are applied in the order they were
 * queued. The view also registers itself on each listed member, and dispose removes those
 * registrations and the fleet registration.
 */
package diaspora.solar.object.fleet;

import diaspora.installation.factory.Factory;
import diaspora.installation.research.Facility;
import diaspora.renderer.DesignatedString;
import diaspora.renderer.DoubleProperty;
import diaspora.renderer.LongProgress;
import diaspora.solar.object.fleet.member.Designation;
import diaspora.solar.object.fleet.member.FleetMember;
import diaspora.solar.object.fleet.member.FleetMemberHullModel;
import diaspora.solar.object.fleet.member.FleetMemberListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

/**
 * A table model listing the {@link diaspora.solar.object.fleet.member.FleetMember fleet members} of a {@link Fleet}
 * that have an export price.
 */
public class ExportFleetView extends AbstractTableModel implements FleetListener, FleetMemberListener
{
	/**
	 * Kept so that dispose can unregister this view from the same fleet it registered with.
	 */
	private final Fleet fleet;
	
	/**
	 * The {@link diaspora.solar.object.fleet.member.FleetMember fleet members} shown, i.e. those with an export price.
	 */
	protected final ArrayList<FleetMember> members = new ArrayList<FleetMember>();
	
	/**
	 * Column indices, running 0 to 13. getColumnName, getColumnClass and getValueAt switch on
	 * them, and getColumnCount must stay one more than the last index.
	 */
	public static final int COL_MEMBER = 0;
	public static final int COL_TYPE = 1;
	public static final int COL_CLASS = 2;
	public static final int COL_DESIGNATION = 3;
	public static final int COL_HULL_CLASS = 4;
	public static final int COL_VOLUME = 5;
	public static final int COL_CARGO_CAPACITY = 6;
	public static final int COL_ACCOMMODATION = 7;
	public static final int COL_DOCK_CAPACITY = 8;
	public static final int COL_SHIPYARD_CAPACITY = 9;
	public static final int COL_ACCELERATION = 10;
	public static final int COL_JUMP = 11;
	public static final int COL_SEW = 12;
	public static final int COL_PRICE = 13;
	
	public ExportFleetView(Fleet fleet)
	{
		// The members list stays empty until a fleetImage or fleetMemberAdded callback runs on the
		// event thread.
		this.fleet = fleet;
		
		// Add this as a listener to the Fleet.
		fleet.addFleetListener(this);
	}
	
	/**
	 * Gets the {@link diaspora.solar.object.fleet.member.FleetMember fleet member} at the specified <code>index</code>.
	 */
	public FleetMember getMember(int index)
	{
		// Uses the same row order the table shows, and throws IndexOutOfBoundsException for an
		// index outside 0 to size minus one.
		return members.get(index);
	}
	
	/**
	 * Detaches this view from the {@link Fleet} and {@link FleetMember fleet members}.
	 */
	public void dispose()
	{
		// Posted to the event thread like every update here, so it runs after any rebuild that was
		// already queued. Otherwise that rebuild could register member listeners again after they
		// were removed.
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				for (FleetMember member : members)
					member.removeFleetMemberListener(ExportFleetView.this);
				fleet.removeFleetListener(ExportFleetView.this);
			}
		});
	}
	
	/* === TableModel methods === */

	@Override
	public int getRowCount() { return members.size(); }

	/**
	 * Fourteen equals COL_PRICE + 1, so adding a column means changing this count and all three
	 * switches.
	 */
	@Override
	public int getColumnCount() { return 14; }
	@Override
	public String getColumnName(int c)
	{
		switch (c)
		{
		case COL_MEMBER:
			return "Member";
		case COL_TYPE:
			return "Type";
		case COL_CLASS:
			return "Class";
		case COL_DESIGNATION:
			return "Designation";
		case COL_HULL_CLASS:
			return "Hull Class";
		case COL_VOLUME:
			return "Volume (SCU)";
		case COL_CARGO_CAPACITY:
			return "Cargo (SCU)";
		case COL_ACCOMMODATION:
			return "Accommodation";
		case COL_DOCK_CAPACITY:
			return "Dock (SCU)";
		case COL_SHIPYARD_CAPACITY:
			return "Shipyard (SCU)";
		case COL_ACCELERATION:
			return "Acceleration (g)";
		case COL_JUMP:
			return "Jump (pc)";
		case COL_SEW:
			return "SEW (pc)";
		case COL_PRICE:
			return "Price";
		default:
			// Any index outside the constants falls back to a generic label; for example, 14 gives
			// "col 14".
			return "col " + c;
		}
	}
	@Override
	public Class<?> getColumnClass(int c)
	{
		// JTable picks a renderer and sorter by this class, so each entry should match the object
		// getValueAt returns for that column.
		switch (c)
		{
		case COL_MEMBER:
		case COL_TYPE:
		case COL_CLASS:
			return DesignatedString.class;
		case COL_DESIGNATION:
			return Designation.class;
		case COL_HULL_CLASS:
		case COL_DOCK_CAPACITY:
		case COL_SHIPYARD_CAPACITY:
		case COL_ACCOMMODATION:
		case COL_CARGO_CAPACITY:
		case COL_PRICE:
			return Long.class;
		case COL_VOLUME:
			return LongProgress.class;
		case COL_ACCELERATION:
		case COL_JUMP:
			return DoubleProperty.class;
		case COL_SEW:
			return Double.class;
		default:
			return Object.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col)
	{
		// The row must be a valid index into members, which is only changed on the event thread.
		FleetMember member = members.get(row);
		
		//TODO: Colour for if a member is docked?
		member.getDockedWith();
		
		switch (col)
		{
		case COL_MEMBER:
			return new DesignatedString(member.getName(), member.getDesignation());
		case COL_TYPE:
			return new DesignatedString(member.getType(), member.getDesignation());
		case COL_CLASS:
			return new DesignatedString(member.getTypeClass(), member.getDesignation());
		case COL_DESIGNATION:
			return member.getDesignation();
		case COL_HULL_CLASS:
			return member.getHullClass();
		case COL_VOLUME:
			// Shows the undamaged part of the volume against the full volume; for example, volume
			// 500 and damage 120 give 380 of 500.
			return new LongProgress(member.getVolume() - member.getDamage(), member.getVolume());
		case COL_CARGO_CAPACITY:
			return member.getCargoCapacity();
		case COL_ACCOMMODATION:
			return member.getInhabitantCapacity();
		case COL_DOCK_CAPACITY:
			return member.getDockSummary().getDockCapacity();
		case COL_SHIPYARD_CAPACITY:
			return member.getShipyardSummary().getShipyardCapacity();
		case COL_ACCELERATION:
			return member.getAccelerationInGProperty();
		case COL_JUMP:
			return member.getJumpDriveRangeProperty();
		case COL_SEW:
			return member.getSEWRange();
		case COL_PRICE:
			return member.getExportPrice();
		default:
			return null;
		}
	}
	
	/* === FleetListener methods === */

	@Override
	public void fleetInhabitantsUpdated(Fleet fleet, long[] inhabitants, long[] capacity)
	{
		// Do nothing.
	}

	@Override
	public void fleetAccommodationUpdated(Fleet fleet, long occupied)
	{
		// Do nothing.
	}

	@Override
	public void fleetSuppliesUpdated(Fleet fleet, long supplies, long maxSupplies)
	{
		// Do nothing.
	}

	@Override
	public void fleetImage(Fleet fleet, Collection<FleetMember> fleetMembers, long fleetAccommodation, long[] inhabitants, long[] inhabitantCapacity, long fleetSupplies, long fleetSupplyCapacity)
	{
		// Updates the members and fires off a data update event.
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				// Each old member's listener is removed before the list is cleared, so members
				// that have left the fleet or lost their price stop notifying this view. Members
				// that remain are registered again below.
				for (Iterator<FleetMember> iter = members.iterator(); iter.hasNext();)
				{
					FleetMember member = iter.next();
					member.removeFleetMemberListener(ExportFleetView.this);
				}
				members.clear();
				
				for (FleetMember m : fleetMembers)
				{
					// Only a price strictly above zero qualifies. The price is checked only here
					// and in fleetMemberAdded, so a later price change does not add or remove a
					// row until the next fleet image.
					if (m.getExportPrice() > 0)
					{
						members.add(m);
						m.addFleetMemberListener(ExportFleetView.this);
					}
				}
				// A whole-table event is used because the row count and order can change
				// completely.
				fireTableDataChanged();
			}
		});
	}

	@Override
	public void fleetMemberAdded(Fleet fleet, final FleetMember member)
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				if (member.getExportPrice() > 0)
				{
					// The size before the add is the index of the new last row; with three rows
					// listed, the new member becomes row 3.
					int row = members.size();
					members.add(member);
					member.addFleetMemberListener(ExportFleetView.this);
					
					fireTableRowsInserted(row, row);
				}
			}
		});
	}

	@Override
	public void fleetMemberRemoved(Fleet fleet, final FleetMember member)
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				// A result of -1 means the member was never listed, for example because it had no
				// export price, so nothing is removed and no event is fired.
				int row = members.indexOf(member);
				if (row >= 0)
				{
					members.remove(row);
					member.removeFleetMemberListener(ExportFleetView.this);
					
					fireTableRowsDeleted(row, row);
				}
			}
		});
	}

	@Override
	public void fleetMemberFleetChanged(FleetMember member, Fleet newFleet)
	{
		// Do nothing.
	}
	
	/* === FleetMemberListener methods === */

	@Override
	public void fleetMemberNameChanged(final FleetMember member, String name)
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				// Only repaints the row; whether the member still qualifies for the table is not
				// checked again here.
				int row = members.indexOf(member);
				if (row >= 0)
					fireTableRowsUpdated(row, row);
			}
		});
	}

	@Override
	public void fleetMemberDesignationChanged(final FleetMember member, Designation designation)
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				int row = members.indexOf(member);
				if (row >= 0)
					fireTableRowsUpdated(row, row);
			}
		});
	}

	@Override
	public void fleetMemberHullModelUpdated(final FleetMember member, FleetMemberHullModel model)
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				// A hull model change can alter volume, capacities and ranges, so the whole row is
				// refreshed rather than a single cell.
				int row = members.indexOf(member);
				if (row >= 0)
					fireTableRowsUpdated(row, row);
			}
		});
	}

	@Override
	public void fleetMemberMountsUpdated(final FleetMember member)
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				int row = members.indexOf(member);
				if (row >= 0)
					fireTableRowsUpdated(row, row);
			}
		});
	}

	@Override
	public void fleetMemberEquipmentUpdated(final FleetMember member)
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				int row = members.indexOf(member);
				if (row >= 0)
					fireTableRowsUpdated(row, row);
			}
		});
	}

	/**
	 * Factory and facility events are ignored because no column displays them.
	 */
	@Override
	public void fleetMemberFactoryAdded(FleetMember member, Factory factory)
	{
		// Do nothing.
	}

	@Override
	public void fleetMemberFactoryRemoved(FleetMember member, Factory factory)
	{
		// Do nothing.
	}

	@Override
	public void fleetMemberFacilityAdded(FleetMember member, Facility facility)
	{
		// Do nothing.
	}

	@Override
	public void fleetMemberFacilityRemoved(FleetMember member, Facility facility)
	{
		// Do nothing.
	}

	/**
	 * Fires a {@link #fireTableRowsUpdated(int, int) AbstractTableModel.fireTableRowsUpdated()} event covering every row,
	 * if there are any.
	 */
	public void update()
	{
		// Lets callers refresh every row, for example after values change without a listener
		// event, while the refresh itself runs on the event thread.
		SwingUtilities.invokeLater(new Runnable()
		{
			@Override
			public void run()
			{
				// The guard skips empty tables, where the range would be 0 to -1.
				if (members.size() > 0)
					fireTableRowsUpdated(0, members.size() - 1);
			}
		});
	}
}
