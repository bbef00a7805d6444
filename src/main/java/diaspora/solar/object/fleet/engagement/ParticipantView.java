/*
 * Table model that lists engagement participants in two columns: the participant itself and its
 * deployment area. Add, remove and update are posted to the Swing event thread, where the list
 * change and the matching table event happen together.
 */
package diaspora.solar.object.fleet.engagement;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

public class ParticipantView extends AbstractTableModel {
	private final ArrayList<Participant> participants;

	public static final int COL_MEMBER = 0;
	public static final int COL_DEPLOYMENT = 1;

	public ParticipantView() {
		super();
		participants = new ArrayList<Participant>();
	}

	/**
	 * Copies the given list, so later changes to it do not reach the table.
	 */
	public ParticipantView(final List<Participant> memberList) {
		super();
		participants = new ArrayList<Participant>();
		participants.addAll(memberList);
	}

	
	public Participant getParticipant(final int row) {
		return participants.get(row);
	}
	
	@Override
	public int getRowCount() {
		return participants.size();
	}
	@Override
	public int getColumnCount() {
		return 2;
	}
	@Override
	public String getColumnName(final int column) {
		switch (column) {
		case COL_MEMBER:
			return "Member";
		case COL_DEPLOYMENT:
			return "Deployment";
		default:
			return "col " + column;
		}
	}
	@Override
	public Class<?> getColumnClass(final int column) {
		switch (column) {
		case COL_MEMBER:
			return Participant.class;
		case COL_DEPLOYMENT:
			return DeploymentArea.class;
		default:
			return Object.class;
		}
	}
	
	@Override
	public Object getValueAt(final int row, final int column) {
		Participant person = participants.get(row);
		switch (column) {
		case COL_MEMBER:
			return person;
		case COL_DEPLOYMENT:
			return person.getDeployment();
		default:
			return null;
		}
	}
	
	/**
	 * New participants are appended, so the inserted row index is the old size.
	 */
	public void add(final Participant p) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				int destinationRow = participants.size();
				participants.add(p);
				fireTableRowsInserted(destinationRow, destinationRow);
			}
		});
	}
	
	/**
	 * indexOf matches by Participant.equals, which compares hull class, type class, type and name,
	 * and the first match is removed.
	 */
	public void remove(final Participant p) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				int destinationRow = participants.indexOf(p);
				participants.remove(destinationRow);
				fireTableRowsDeleted(destinationRow, destinationRow);
			}
		});
	}

	/**
	 * Skipped on an empty list, where the row range would run from 0 to -1.
	 */
	public void update() {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				if (participants.size() > 0) {
					fireTableRowsUpdated(0, participants.size() - 1);					
				}
			}
		});
	}
	
}
