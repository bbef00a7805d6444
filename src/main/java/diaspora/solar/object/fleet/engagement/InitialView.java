/*
 * Swing table model that lists fleet members during the formation phase, one row per member with
 * seven columns for name, type, class, designation, dock host, volume and dock capacity. The rows
 * are fixed at construction, and update repaints them after members are changed in place.
 */
package diaspora.solar.object.fleet.engagement;

import diaspora.renderer.DesignatedString;
import diaspora.renderer.LongProgress;
import diaspora.solar.object.fleet.member.Designation;
import diaspora.solar.object.fleet.member.DockSummary;
import diaspora.solar.object.fleet.member.FleetMember;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

public class InitialView extends AbstractTableModel{
	private final ArrayList<FleetMember> members = new ArrayList<FleetMember>();
	
	/**
	 * getColumnName, getColumnClass and getValueAt all switch on these indices, and
	 * getColumnCount's 7 must match them.
	 */
	public static final int COL_MEMBER = 0;
	public static final int COL_TYPE = 1;
	public static final int COL_CLASS = 2;
	public static final int COL_DESIGNATION = 3;
	public static final int COL_DOCKED = 4;
	public static final int COL_VOLUME = 5;
	public static final int COL_DOCK_CAPACITY = 6;
	
	public InitialView(){}
	
	public InitialView(Collection<FleetMember> initialMembers){
		members.addAll(initialMembers);
	}
	
	public FleetMember getMember(int idx){
		return members.get(idx);
	}
	
	@Override
	public int getRowCount() {
		return members.size();
	}

	@Override
	public int getColumnCount() {
		return 7;
	}
	
	@Override
	public String getColumnName(int columnIndex) {
		switch (columnIndex){
		case COL_MEMBER: return "Member";
		case COL_TYPE: return "Type";
		case COL_CLASS: return "Class";
		case COL_DESIGNATION: return "Designation";
		case COL_DOCKED: return "Docked";
		case COL_VOLUME: return "Volume (SCU)";
		case COL_DOCK_CAPACITY: return "Dock (SCU)";
		}
		// An index outside the seven columns falls back to a generic name.
		return "col " + columnIndex;
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		switch (columnIndex){
		case COL_MEMBER: 
		case COL_TYPE:
		case COL_CLASS:
			return DesignatedString.class;
		case COL_DESIGNATION: return Designation.class;
		case COL_DOCKED: return String.class;
		case COL_VOLUME: return LongProgress.class;
		case COL_DOCK_CAPACITY: return DockSummary.class;
		}
		return Object.class;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		FleetMember member = members.get(rowIndex);
		// Each cell is built fresh from the member on every call, so edits to members show up
		// after update repaints.
		FleetMember docked = member.getDockedWith();
		switch (columnIndex){
		case COL_MEMBER: return new DesignatedString(member.getName(), member.getDesignation());
		case COL_TYPE: return new DesignatedString(member.getType(), member.getDesignation());
		case COL_CLASS: return new DesignatedString(member.getTypeClass(), member.getDesignation());
		case COL_DESIGNATION: return member.getDesignation();
		// A member that is not docked yields null, which renders as an empty cell.
		case COL_DOCKED: return (docked == null ? null : docked.getName());
		// Remaining volume after damage, measured against full volume.
		case COL_VOLUME: return new LongProgress(member.getVolume() - member.getDamage(), member.getVolume());
		case COL_DOCK_CAPACITY: return member.getDockModel().getSummary();
		}
		return null;
	}

	/**
	 * Posts the refresh to the event thread. The empty check avoids firing the invalid range
	 * 0..-1.
	 */
	public void update(){
		SwingUtilities.invokeLater(new Runnable(){
			@Override
			public void run() {
				if (members.size() > 0){
					InitialView.this.fireTableRowsUpdated(0, members.size()-1);
				}
			}
		});
	}
}
