package diaspora.installation;

import diaspora.renderer.DesignatedString;
import diaspora.renderer.LongProgress;
import diaspora.renderer.SuspendableString;
import diaspora.solar.object.fleet.member.Designation;
import diaspora.solar.object.fleet.member.MobileHullConstruction;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

/**
 * Table of a shipyard's orders in queue order, with a bar showing the volume under construction
 * against the shipyard's capacity.
 */
public class InstallationShipyardView extends AbstractTableModel
{
	private static final int COL_DESIGNATION = 0;
	private static final int COL_NAME = 1;
	private static final int COL_TYPE = 2;
	private static final int COL_VOLUME = 3;
	private static final int COL_PROGRESS = 4;
	private static final int COL_STATUS = 5;

	private final InstallationShipyardModel model;
	/**
	 * Snapshot of the orders, refreshed on the Swing thread whenever the model reports a change.
	 */
	private final List<MobileHullConstruction> orders = new ArrayList<MobileHullConstruction>();
	private final JProgressBar capacityProgress = new JProgressBar();

	public InstallationShipyardView(InstallationShipyardModel model)
	{
		this.model = model;
		capacityProgress.setStringPainted(true);
		// Snapshot taken before registering; later changes arrive through contentsChanged.
		orders.addAll(model.getContents());
		updateCapacity();
		model.addView(this);
	}

	public MobileHullConstruction getMember(int row)
	{
		return orders.get(row);
	}

	/**
	 * A bar of the volume under construction against the shipyard's capacity.
	 */
	public JComponent getCapacityProgress()
	{
		return capacityProgress;
	}

	private void updateCapacity()
	{
		final long capacity = model.getShipyardCapacity();
		final long load = model.getShipyardLoad();
		// The bar works in ints, so both values are scaled down together when they are too large.
		final long scale = Math.max(1L, capacity / Integer.MAX_VALUE + 1L);
		capacityProgress.setMaximum((int) (capacity / scale));
		// Load is capped at capacity so the bar never passes its maximum.
		capacityProgress.setValue((int) (Math.min(load, capacity) / scale));
		// The text shows the unscaled values.
		capacityProgress.setString(load + " / " + capacity);
	}

	/**
	 * Called by the model when orders are added, removed, moved, started or launched.
	 */
	void contentsChanged()
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			@Override
			public void run()
			{
				orders.clear();
				orders.addAll(model.getContents());
				updateCapacity();
				fireTableDataChanged();
			}
		});
	}

	/**
	 * Called by the model when a single order changed.
	 */
	void orderUpdated(final int row)
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			@Override
			public void run()
			{
				// The row may be stale by the time this runs, so it is checked against the current
				// snapshot.
				if(row < orders.size())
					fireTableRowsUpdated(row, row);
			}
		});
	}

	/**
	 * Stops listening to the model.
	 */
	public void dispose()
	{
		// Calls already queued on the Swing thread may still run after this.
		model.removeView(this);
	}

	@Override
	public int getRowCount()
	{
		return orders.size();
	}

	@Override
	public int getColumnCount()
	{
		return 6;
	}

	@Override
	public String getColumnName(int column)
	{
		switch(column)
		{
			case COL_DESIGNATION: return "Designation";
			case COL_NAME: return "Name";
			case COL_TYPE: return "Type";
			case COL_VOLUME: return "Volume";
			case COL_PROGRESS: return "Progress";
			case COL_STATUS: return "Status";
			default: return "col " + column;
		}
	}

	@Override
	public Class<?> getColumnClass(int column)
	{
		switch(column)
		{
			case COL_DESIGNATION: return Designation.class;
			case COL_NAME: return DesignatedString.class;
			case COL_TYPE: return String.class;
			case COL_VOLUME: return Long.class;
			case COL_PROGRESS: return LongProgress.class;
			case COL_STATUS: return SuspendableString.class;
			default: return Object.class;
		}
	}

	@Override
	public Object getValueAt(int row, int column)
	{
		final MobileHullConstruction member = orders.get(row);
		final InstallationConstruction construction = member.getInstallationConstruction();
		switch(column)
		{
			case COL_DESIGNATION: return member.getDesignation();
			case COL_NAME: return new DesignatedString(member.getName(), member.getDesignation());
			case COL_TYPE: return member.getType() + " " + member.getTypeClass();
			case COL_VOLUME: return member.getVolume();
			case COL_PROGRESS: return new LongProgress(construction.getTasksComplete(), construction.getTasksTotal());
			case COL_STATUS:
			{
				// Suspension is read from the hull's own real estate model, not the shipyard's.
				final boolean suspended = construction.getInstallation().getRealEstateModel().isConstructionSuspended();
				final String status;
				// Status follows the construction stages in order: queued, hull, modules,
				// fittings.
				if(!construction.isConstructionStarted())
					status = "Queued";
				else if(!construction.isRealEstateComplete())
					status = "Hull";
				else if(!construction.areModulesComplete())
					status = "Modules";
				else
					status = "Fittings";
				return new SuspendableString(status, suspended);
			}
			default: return null;
		}
	}
}
