package diaspora.solar.object.fleet;

import diaspora.installation.InstallationContainer;
import diaspora.installation.factory.Factory;
import diaspora.installation.factory.FactoryType;
import diaspora.installation.factory.ManufacturingParameters;
import diaspora.installation.research.Facility;
import diaspora.renderer.DesignatedString;
import diaspora.renderer.LongProgress;
import diaspora.renderer.TaskDescriptor;
import diaspora.renderer.TimeProgress;
import diaspora.renderer.TimedTaskProgress;
import diaspora.solar.object.fleet.member.Designation;
import diaspora.solar.object.fleet.member.FleetMember;
import diaspora.solar.object.fleet.member.FleetMemberHullModel;
import diaspora.solar.object.fleet.member.FleetMemberListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

/**
 * Table of the factories on all members of one fleet. It follows the fleet for membership and
 * each member for factory changes. The lists are only changed on the Swing event thread.
 */
public class FleetFactoryView extends AbstractTableModel implements FleetListener, FleetMemberListener {

	/**
	 * The indices must match the switches below and the count of 7 in getColumnCount.
	 */
	public static final int COL_MEMBER = 0;
	public static final int COL_TYPE = 1;
	public static final int COL_SPECIALIZATION = 2;
	public static final int COL_MODULES = 3;
	public static final int COL_CONSTRUCTION = 4;
	public static final int COL_TASK = 5;
	public static final int COL_PROGRESS = 6;
	
	private final Fleet fleet;
	/**
	 * Members are kept so their listeners can be removed when the image is replaced or the view is
	 * disposed.
	 */
	private final List<FleetMember> members = new LinkedList<FleetMember>();
	/**
	 * The row index of a factory is its index here. Factories added later go to the end, not
	 * beside their member's other rows.
	 */
	private final List<Factory> factories = new ArrayList<Factory>();

	public FleetFactoryView(Fleet fleet) {
		this.fleet = fleet;
		fleet.addFleetListener(this);
	}
	
	/**
	 * Detaching is queued, so events that arrive before the queued task runs still reach this view
	 * after dispose returns.
	 */
	public void dispose() {

		// Runs on the event thread so it cannot interleave with pending updates that still touch
		// the member list.
		SwingUtilities.invokeLater(new Runnable() {
			
			@Override
			public void run() {
				for(FleetMember member : FleetFactoryView.this.members) {
					member.removeFleetMemberListener(FleetFactoryView.this);
				}
				FleetFactoryView.this.fleet.removeFleetListener(FleetFactoryView.this);
			}});
	}
		
	/**
	 * Refreshes the values of every row, such as progress, without changing which rows exist.
	 */
	public void update() {
		
		SwingUtilities.invokeLater(new Runnable() {
			
			@Override
			public void run() {
				// The check avoids firing a range from 0 to -1 when the table is empty.
				if(factories.size() > 0) {
					fireTableRowsUpdated(0, factories.size()-1);
				}
			}
		});
	}
	
		@Override
	public int getRowCount() {
		return factories.size();
	}

	@Override
	public int getColumnCount() {
		return 7;
	}

	@Override
	public String getColumnName(int column) {
		switch(column) {
		case COL_MEMBER: return "Member";
		case COL_TYPE: return "Type";
		case COL_SPECIALIZATION: return "Specialization";
		case COL_MODULES: return "Modules";
		case COL_CONSTRUCTION: return "Construction";
		case COL_TASK: return "Task";
		case COL_PROGRESS: return "Task Progress";
		default: return "col "+column;
		}
	}

	@Override
	public Class<?> getColumnClass(int column) {
		switch(column) {
		case COL_MEMBER: return DesignatedString.class;
		case COL_TYPE: return FactoryType.class;
		case COL_SPECIALIZATION: return ManufacturingParameters.class;
		case COL_MODULES: return LongProgress.class;
		case COL_CONSTRUCTION: return TimedTaskProgress.class;
		case COL_TASK: return TaskDescriptor.class;
		case COL_PROGRESS: return TimeProgress.class;
		default: return Object.class;
		}
	}

	@Override
	public Object getValueAt(int row, int column) {
		
		// row is a model index. Changes to the list and the events for them happen together on the
		// event thread, so a fired row always exists here.
		Factory factory = factories.get(row);
		// Row labels come from the installation's container, which is the member holding the
		// factory.
		InstallationContainer ic = factory.getInstallation().getInstallationContainer();
		
		switch(column) {
		case COL_MEMBER: return new DesignatedString(ic.getName(), ic.getDesignation());
		case COL_TYPE: return factory.getFactoryType();
		case COL_SPECIALIZATION: return factory.getManufacturingParameters();
		case COL_MODULES: return new LongProgress(factory.getModules(), factory.getSpecifiedModules());
		case COL_CONSTRUCTION: return factory.getConstructionProgress();
		case COL_TASK: return factory.getTaskDescriptor();
		case COL_PROGRESS: return factory.getTaskProgress();
		default: return null;
		}
	}
	
	

	
	@Override
	public void fleetImage(Fleet fleet, Collection<FleetMember> image, long volume, long[] inhabitants, long[] inhabitantCounts, long accommodation, long supplies) {
		SwingUtilities.invokeLater(new Runnable() {
			
			@Override
			public void run() {

				// Listeners from the previous image are removed first so members are not
				// registered twice.
				for(FleetMember member : members) {
					member.removeFleetMemberListener(FleetFactoryView.this);
				}

				factories.clear();
				members.clear();

				// Factory rows are grouped by member in image order.
				members.addAll(image);
				for(FleetMember member : members) {
					member.addFleetMemberListener(FleetFactoryView.this);
					factories.addAll(member.getFactories());
				}

				fireTableDataChanged();

			}});
	}

	@Override
	public void fleetMemberAdded(Fleet fleet, final FleetMember m) {

		SwingUtilities.invokeLater(new Runnable() {
			
			@Override
			public void run() {
				members.add(m);
				m.addFleetMemberListener(FleetFactoryView.this);

				int i = factories.size();
				factories.addAll(m.getFactories());
				// A member with no factories fires no insert, since that would give an empty
				// range.
				if(factories.size()>i) {
					fireTableRowsInserted(i, factories.size()-1);
				}
			}});
	}

	@Override
	public void fleetMemberRemoved(Fleet fleet, final FleetMember m) {

		SwingUtilities.invokeLater(new Runnable() {
			
			@Override
			public void run() {
				members.remove(m);

				// Factories are matched by whether the member contains their installation, not by
				// keeping a list per member.
				for(Iterator<Factory> i = factories.iterator() ; i.hasNext() ; ) {
					Factory factory =  i.next();
					if(m.containsInstallation(factory.getInstallation())) {
						i.remove();
					}
				}

				// The table is told at once, before a repaint can read a missing row, and repaints
				// everything because the removed rows need not be next to each other.
				fireTableDataChanged();

				// The listener is removed after the factories are filtered, so member events
				// queued before this point still find a consistent list.
				m.removeFleetMemberListener(FleetFactoryView.this);				
			}});
	}

	/**
	 * Population, accommodation, supplies and the member changes left empty below are not shown in
	 * this table.
	 */
	@Override
	public void fleetInhabitantsUpdated(Fleet fleet, long[] inhabitants, long[] inhabitantCounts) {
	}

	@Override
	public void fleetAccommodationUpdated(Fleet fleet, long accommodation) {
	}

	@Override
	public void fleetSuppliesUpdated(Fleet fleet, long supplies, long supplies2) {
	}

	@Override
	public void fleetMemberNameChanged(final FleetMember m, String name) {

		SwingUtilities.invokeLater(new Runnable() {
			
			@Override
			public void run() {
				// Every row belonging to the renamed member is refreshed, since the member column
				// shows its name.
				for(int i=0 ; i<factories.size() ; i++) {
					Factory factory =  factories.get(i);
					if(m.containsInstallation(factory.getInstallation())) {
						fireTableRowsUpdated(i, i);
					}
				}
			}});
	}
	
	@Override
	public void fleetMemberDesignationChanged(FleetMember m, Designation d) {
	}

	@Override
	public void fleetMemberHullModelUpdated(FleetMember m, FleetMemberHullModel hullModel) {
	}

	@Override
	public void fleetMemberMountsUpdated(FleetMember m) {
	}

	@Override
	public void fleetMemberEquipmentUpdated(FleetMember m) {
	}

	@Override
	public void fleetMemberFleetChanged(FleetMember m, Fleet newFleet) {
	}

	@Override
	public void fleetMemberFacilityAdded(FleetMember m, Facility f) {
	}

	@Override
	public void fleetMemberFacilityRemoved(FleetMember m, Facility f) {
	}

	@Override
	public void fleetMemberFactoryAdded(FleetMember m, final Factory f) {
		SwingUtilities.invokeLater(new Runnable() {
			
			@Override
			public void run() {
				int i = factories.size();
				// The factory is appended, so the old size becomes its row index.
				factories.add(f);
				fireTableRowsInserted(i, i);
			}
		});
	}

	@Override
	public void fleetMemberFactoryRemoved(FleetMember m, final Factory f) {
		SwingUtilities.invokeLater(new Runnable() {
			
			@Override
			public void run() {
				// indexOf matches by equals, and only the first match is removed.
				int i = factories.indexOf(f);
				// The factory may already be gone, for example through fleetMemberRemoved, so a
				// missing one is ignored.
				if(i>=0){
					factories.remove(i);
					fireTableRowsDeleted(i, i);
				}
			}
		});
	}

	
}
