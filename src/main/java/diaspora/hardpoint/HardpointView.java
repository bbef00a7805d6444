/*
 * Swing table model that mirrors a MountingList's hardpoints in its own list, one row each, with
 * columns for emplacement, integrity, weapon class, status and task progress. It copies the
 * current hardpoints when built and then registers as a listener. Add and remove notices and
 * update() run through SwingUtilities.invokeLater, so the row list changes and table events happen
 * on the event dispatch thread. dispose unregisters the view from the list.
 */
package diaspora.hardpoint;

import diaspora.renderer.LongProgress;
import diaspora.renderer.TimeProgress;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

public class HardpointView extends AbstractTableModel implements HardpointListListener {
	private final MountingList hardpointList;

	/**
	 * The view's own row list, changed only inside invokeLater runnables after construction.
	 */
	private ArrayList<HardpointModel> hardpoints = new ArrayList<HardpointModel>();
	
	public static final int COL_EMPLACEMENT = 0;
	public static final int COL_VOLUME = 1;
	public static final int COL_WEAPONCLASS = 2;
	public static final int COL_STATUS = 3;
	public static final int COL_CONSTRUCTION = 4;
	
	public HardpointView(MountingList hardpointList) {
		this.hardpointList = hardpointList;
		hardpoints.addAll(hardpointList.getHardpoints());
		hardpointList.addHardpointListListener(this);
	}
	
	public List<HardpointModel> getHardpoints() {
		return hardpoints;
	}
	
	public HardpointModel getHardpoint(int idx) {
		return hardpoints.get(idx);
	}
	
	@Override
	public int getRowCount() {
		return hardpoints.size();
	}

	@Override
	public int getColumnCount() {
		// Matches the five COL constants, 0 to 4.
		return 5;
	}

	@Override
	public String getColumnName(int column) {
		switch(column) {
		case COL_CONSTRUCTION: return "Construction";
		case COL_EMPLACEMENT: return "Emplacement";
		case COL_VOLUME: return "Volume";
		case COL_WEAPONCLASS: return "Weapon Class";
		case COL_STATUS: return "Status";
		default:
			return "col " + column;
		}
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		switch(columnIndex) {
		case COL_CONSTRUCTION: return TimeProgress.class;
		case COL_EMPLACEMENT: return Emplacement.class;
		case COL_VOLUME: return LongProgress.class;
		case COL_STATUS: return HardpointStatus.class;
		case COL_WEAPONCLASS: return Integer.class;
		default:
			return Object.class;
		}
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		final HardpointModel hardpoint = hardpoints.get(rowIndex);
		final Emplacement emplacement = hardpoint.getEmplacement();
		switch(columnIndex) {
		case COL_CONSTRUCTION:
			return getTimeProgress(hardpoint);
		case COL_EMPLACEMENT:
			return emplacement;
		case COL_VOLUME:
			return hardpoint.getIntegrity();
		case COL_STATUS:
			return hardpoint.getStatus();
		case COL_WEAPONCLASS:
			// Shows 0 when the hardpoint has no emplacement.
			return (emplacement == null) ? 0 : emplacement.getWeaponClass();
		default:
			return null;
		}
	}
	
	/**
	 * Damaged Active hardpoints and timed statuses with no task duration yet show as pending on
	 * the missing material; timed statuses with a duration show progress from the clock; Pending
	 * yields null.
	 */
	private final TimeProgress getTimeProgress(HardpointModel hardpoint) {
		switch (hardpoint.getStatus()) {
		case Active:
			if (hardpoint.getDamage() > 0) {
				return TimeProgress.getPending(hardpoint.getMissingMaterial());
			} else {
				return TimeProgress.getComplete();
			}
		case Constructing:
		case Deconstructing:
		case Repairing:
			if (hardpoint.getTaskDurationMillans() <= 0) {
				return TimeProgress.getPending(hardpoint.getMissingMaterial());
			} else {
				return TimeProgress.getProgress(hardpoint.getContext().getClock().getTimeInMillans(), hardpoint.getTaskDurationMillans(),
						hardpoint.getCompletionTimeMillans());
			}
		case Pending:
		default:
			break;
		}
		return null;
	}

	public void update() {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				if (hardpoints.size() > 0) {
					// Skipped when empty, since the range would be 0 to -1.
					fireTableRowsUpdated(0, hardpoints.size() - 1);
				}
			}
		});
	}
	
	public void dispose() {
		hardpointList.removeHardpointListListener(this);
	}

	@Override
	public void hardpointAdded(MountingList hardpointList, final HardpointModel hardpoint) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				// New rows are appended, so the previous size is the new row's index.
				final int index = hardpoints.size();
				hardpoints.add(hardpoint);
				fireTableRowsInserted(index, index);
			}
		});
	}

	@Override
	public void hardpointRemoved(MountingList hardpointList, final HardpointModel hardpoint) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				final int index = hardpoints.indexOf(hardpoint);
				// A hardpoint not in the rows is ignored, e.g. one already removed.
				if (index >= 0) {
					hardpoints.remove(index);
					fireTableRowsDeleted(index, index);
				}
			}
		});
	}
}
